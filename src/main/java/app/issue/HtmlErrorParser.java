package app.issue;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.StringUtil;
import org.almworks.util.Util;
import org.jdom.Document;
import org.jdom.Element;

/**
 * This util class handles different errors in HTML returned by Jira
 */
public class HtmlErrorParser {
  /**
   * Compared with whole paragraph text by exact equality, so any change in wording, case or
   * punctuation stops the match.
   */
  private static final String NOT_PERMITTED_MESSAGE =
    "It seems that you have tried to perform an operation which you are not permitted to perform.";

  /**
   * Throws new CredentialsRequiredException if element represents html login page
   *
   * @param root element
   * @throws CredentialsRequiredException If element is html login page
   */
  public static void throwIfLoginRequired(Element root) {
    if (isLoginRequired(root))
      throw new CredentialsRequiredException();
  }

  /**
   * Determines whether element represents html login page: <title>Login required</title> or
   * contains <a href=" ... Signup|Dashboard.jsp... >Login</a>, or an error area
   * saying that the session timed out
   *
   * @param root element to parse html page
   * @return true if element represents html login page
   */
  public static boolean isLoginRequired(Element root) {
    Element title = XmlHelper.findChild(root, "title");
    // The entire title must equal the phrase, ignoring case.
    if (title != null && "login required".equalsIgnoreCase(XmlHelper.getText(title)))
      return true;
    for (Iterator hrefs = XmlHelper.descendants(root, "a"); hrefs.hasNext();) {
      Element href = (Element) hrefs.next();
      String hrefAttr = XmlHelper.getAttribute(href, "href", null, true);
      // Anchors without an href are skipped.
      if (hrefAttr == null)
        continue;
      String text = XmlHelper.getText(href);
      // Any link to a "/Signup" path counts, whatever its text.
      if (hrefAttr.indexOf("/Signup") >= 0)
        return true;
      // Needs both conditions: link text exactly "login" or "log in" ignoring case, and a
      // dashboard query or login.jsp target.
      if (("login".equalsIgnoreCase(text) || "log in".equalsIgnoreCase(text)) &&
        (hrefAttr.indexOf("/secure/Dashboard.jspa?") >= 0 || hrefAttr.indexOf("login.jsp") >= 0))
      {
        return true;
      }
    }
    for (Iterator divs = XmlHelper.findElements(root, "div", "class", "errorArea").iterator(); divs.hasNext();) {
      Element div = (Element) divs.next();
      Iterator lis = XmlHelper.descendants(div, "li");
      while (lis.hasNext()) {
        Element li = (Element) lis.next();
        String text = li.getTextTrim();
        // Locale.US keeps lowercasing independent of the default locale, for example the Turkish
        // dotless i.
        if (text.toLowerCase(Locale.US).startsWith("your session timed out"))
          return true;
      }
    }
    return false;
  }

  /**
   * Determines whether the page is an error page reporting that page does not exist:
   * the title or the text around a font element contains "not exist"
   *
   * @param root element to parse html page
   * @return true if element represents html "Document does not exist"-page
   */
  public static boolean isNotExistPage(Document root) {
    Element e = root.getRootElement();
    // A page without a body is never treated as not-exist, even if its title matches.
    if (XmlHelper.findChild(e, "body") == null)
      return false;
    Element title = XmlHelper.findChild(e, "title");
    // Upper-casing makes the search case-insensitive; "does not exist" matches.
    if (title != null && Util.upper(XmlHelper.getText(title)).indexOf("NOT EXIST") >= 0)
      return true;
    for (Iterator ii = XmlHelper.descendants(e, "font"); ii.hasNext();) {
      Element div = (Element) ii.next();
      // The font element's parent text is checked, not the font element alone.
      String text = XmlHelper.getText(div.getParentElement());
      if (Util.upper(text).indexOf("NOT EXIST") >= 0)
        return true;
    }
    return false;
  }

  /**
   * Throws AccessDeniedError if element represents html page access denied in this page
   * or the page represents a Jira message saying that our permissions are not enough to perform operation
   *
   * @param root         element to parse html page
   * @param userName     user name to make report
   * @param entryUrlPath url to make report
   * @throws AccessDeniedError If element represents html error page access denied
   */
  public static void throwIfAccessDenied(Element root, String userName, String entryUrlPath) {
    if (isAccessDenied(root))
      throw new AccessDeniedError(userName, entryUrlPath);
  }

  /**
   * Determines whether the element represents html error page access denied or
   * a Jira message saying that we have insufficient permissions: the title starts with
   * "Access Denied" or is "Permission Violation", and a paragraph of the body holds
   * the not-permitted message.
   *
   * @param root element to parse html page
   * @return true if element represents html error page access denied
   */
  public static boolean isAccessDenied(Element root) {
    // A null root yields false rather than an exception.
    if (root == null)
      return false;

    Element head = XmlHelper.findChild(root, "head");
    if (head == null)
      return false;

    String titleText = XmlHelper.getTextOrNull(XmlHelper.findChild(head, "title"));
    if (titleText == null)
      return false;
    titleText = Util.lower(titleText);
    // Lowercased first; "access denied" only has to start the title, "permission violation" must
    // be all of it.
    if (!titleText.startsWith("access denied") && !titleText.equals("permission violation"))
      return false;

    Element body = XmlHelper.findChild(root, "body");
    if (body == null)
      return false;
    // Both the title and a matching paragraph are needed to report access denied.
    for (Iterator ii = XmlHelper.descendants(body, "p"); ii.hasNext();)
      if (NOT_PERMITTED_MESSAGE.equals(XmlHelper.getText((Element) ii.next())))
        return true;
    return false;
  }

  /**
   * check downloaded attachment for errors
   *
   * @param userName   current user name for error messages
   * @param file       downloaded attachment data
   * @param mimeType   downloaded attachment mime-type; may be null
   * @return error message or null if ok
   */
  public static String checkDownloadedAttachment(String userName, File file, String mimeType) {
    // A null mime type is still checked; any declared type other than HTML is taken as real
    // content.
    if (mimeType != null && !"text/html".equalsIgnoreCase(mimeType))
      return null;
    // A missing file is logged and reported as no error.
    if (!file.exists() || !file.isFile()) {
      Log.warn("downloaded attachment not found: " + file);
      return null;
    }
    if (file.length() > 100000)
      return null; // large files are not parsed as error pages
    Document doc = parseAttachment(file);
    if (doc == null)
      return null;
    Element element = doc.getRootElement();
    // Login-required pages throw instead of returning a message; this check comes before access
    // denied.
    throwIfLoginRequired(element);
    if (isAccessDenied(element)) {
      return "Access Denied";
    }
    return null;
  }

  /**
   * Returns null when loading or parsing fails; the request is closed in every case.
   */
  private static Document parseAttachment(File file) {
    TextWriter generator = new TextWriter(FormatSettings.DEFAULT, ReaderOptions.DEFAULT);
    HttpRequest request = new HttpRequest(generator, file);
    try {
      try {
        request.execute();
      } catch (AuthException e) {
        Log.warn("cannot load downloaded attachment: " + file);
        return null;
      }
      try {
        return request.getDocument();
      } catch (AuthException e) {
        return null;
      }
    } finally {
      request.release();
    }
  }

  /**
   * Throws IssueNotFoundException if doc represents 'Document does not exist' page
   * or AccessDeniedError if the doc represents 'Access denied' page
   * or CredentialsRequiredException if doc represents 'login required' page
   */
  public static void throwIfNotFound(Document doc, String issueKey, String userName) {
    // Checked in this order, so a page matching several conditions raises the first one only.
    if (isNotExistPage(doc))
      throw new IssueNotFoundException(issueKey);
    Element root = doc.getRootElement();
    throwIfAccessDenied(root, userName, null);
    throwIfLoginRequired(root);
  }

  /**
   * Throws an UploadException if the page contains error messages, picked up from:
   * - <span class=errMsg></span> + <div class=errorArea><li></li></div>
   * - <div class="error"></div>
   * - <div class="error-description"></div>
   *
   * @param root       html DOM root
   * @param userName   user name to make report
   * @throws UploadException      with all messages packed
   */
  public static void throwIfErrors(Element root, String userName) {
    List list = collectErrors(root);
    if (!list.isEmpty()) {
      // Messages are joined one per line; the same text goes into both message arguments.
      String s = StringUtil.implode(list, StringUtil.LINE_SEPARATOR);
      throw new UploadException(s, userName, s, UploadError.GENERIC_UPDATE);
    }
  }

  /**
   * Picks up different errors in given html
   *
   * @param root root of DOM
   * @return list of error messages, empty if no errors
   */
  public static List collectErrors(Element root) {
    // Created on the first error, so an error-free page returns the Collections15 empty list.
    // Messages keep the order of the four passes below.
    List errors = null;
    for (Iterator it = XmlHelper.findElements(root, "span", "class", "errMsg").iterator(); it.hasNext();)
      errors = addError(errors, (Element) it.next());
    for (Iterator ii = XmlHelper.findElements(root, "div", "class", "errorArea").iterator(); ii.hasNext();) {
      Element div = (Element) ii.next();
      for (Iterator childIterator = XmlHelper.descendants(div, "li"); childIterator.hasNext();)
        errors = addError(errors, (Element) childIterator.next());
    }
    // The last two passes match one class of the class list instead of the whole attribute as
    // above.
    for (Iterator ii = new TagClassFilter("div", "error").filter(XmlHelper.findElements(root, "div")).iterator(); ii.hasNext();)
      errors = addError(errors, (Element) ii.next());
    for (Iterator ii = new TagClassFilter("div", "error-description").filter(XmlHelper.findElements(root, "div")).iterator(); ii.hasNext();)
      errors = addError(errors, (Element) ii.next());
    return errors == null ? Collections15.emptyList() : errors;
  }

  /**
   * Picks up error text from @elem element
   * Skips elem without inner text
   *
   *  @param errors  current list of errors, may be null
   * @param elem    some element with ((html-tags-allowed)) text
   * @return current list of errors + extracted error text
   */
  private static List addError(List errors, Element elem) {
    String text = XmlHelper.getText(elem);
    // Elements with empty text add nothing.
    if (!text.isEmpty()) {
      if (errors == null)
        errors = Collections15.arrayList();
      errors.add(normalizeError(text));
    }
    return errors;
  }

  /**
   * Concat lines in error message to pretty string and remove extra spaces
   */
  private static String normalizeError(String errorText) {
    List lines = Collections15.arrayList();
    // Splits on \n or \r\n, drops blank lines and collapses runs of whitespace. Example: "
    // Field\t is \r\n\r\n required " becomes "Field is" and "required" joined by the line
    // separator.
    for (String line : errorText.split("\\r?\\n")) {
      String trimmed = line.trim();
      if (!trimmed.isEmpty())
        lines.add(trimmed.replaceAll("\\s+", " "));
    }
    return StringUtil.implode(lines, StringUtil.LINE_SEPARATOR);
  }
}
