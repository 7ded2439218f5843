/*
 * Loads and submits HTML pages through a connector, keeping the current form address in formUrl.
 * Callers set it with setFormUrl or setRelativeUrl before loadDocument or submitForm. submitForm
 * resolves the form's action against it and stores the result, so later calls use the submitted
 * address. A response that still holds the submitted form is read as a rejection and turned into
 * an exception. findIssueKey pulls an issue key from a page's title or links, and loadWorkaround
 * fetches an issue page only to detect a login page.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.Log;
import org.jdom.Document;
import org.jdom.Element;

class WebIssueLoader {
  private final JiraClientBase connector;
  private String formUrl;
  /**
   * Group 1 captures the key from a title like "[#K] text" when K matches ProjectKeys.KEY_PATTERN;
   * DOTALL lets the trailing text span lines.
   */
  static final Pattern titlePattern = Pattern.compile("^\\[#(" + ProjectKeys.KEY_PATTERN + ")\\]\\s+.*", Pattern.DOTALL);
  /**
   * Used with matches(), so a link's whole text must be a key.
   */
  static final Pattern linkPattern = Pattern.compile(ProjectKeys.KEY_PATTERN);

  public WebIssueLoader(JiraClientBase connector) {
    this.connector = connector;
  }

  public void setFormUrl(String formUrl) {
    this.formUrl = formUrl;
  }

  public void clearFormUrl() {
    this.formUrl = null;
  }

  public void setRelativeUrl(String relativeUrl) {
    formUrl = connector.getBaseUrl() + relativeUrl;
  }

  public Document loadDocument(String logPrefix) {
    return connector.lookupScoped(formUrl, true, logPrefix).execute().getDocument();
  }

  public Document submitForm(Element form, AuthToken auth, boolean useSoapUsernameCredentialsFallbackWorkaround,
    String logPrefix) 
  {
    String action = XmlHelper.getAttribute(form, "action", null, false);
    if (action == null) throw new JiraCompatibilityException("no action in form");
    formUrl = CookieUtil.resolveUrl(action, formUrl);
    // The auth token passed in is changed here before it is added as request parameters.
    auth.put("decorator", "none");
    HttpRequest request = connector.lookupScoped(formUrl, useSoapUsernameCredentialsFallbackWorkaround, logPrefix);
    JiraConstants.addNoCheckHeader(request);
    request.setUriFilter(NoDecoratorUriFilter.INSTANCE);
    request.addParameters(auth, true);
    Document document = request.getDocument();
    // Finding the same form again means the submission was not accepted: with no messages the
    // token-stripped URL is reported, login messages about anonymous access raise
    // CredentialsRequiredException, and anything else becomes an HtmlFormUpdateError.
    Element form2 = XmlHelper.findElement(document.getRootElement(), "form", "action", action);
    if (form2 != null) {
      List errors = HtmlErrorParser.collectErrors(form2);
      if (errors.isEmpty()) throw new ErrorMessageException(AuthCookieGarbler.stripTokens(formUrl));
      checkLoginErrors(errors);
      throw HtmlFormUpdateError.fromProblems(errors);
    }
    return document;
  }

  private void checkLoginErrors(List problems) {
    for (int i = 0; i < problems.size(); i++) {
      String s = (String)problems.get(i);
      // Lower-cased with a fixed locale so the checks do not depend on the default one; e.g.
      // "Anonymous users must log in" matches.
      s = s.toLowerCase(Locale.US);
      if ((s.contains("login") || s.contains("log in") || s.contains("logging in")) && s.contains("anonymous")) throw new CredentialsRequiredException(null, s);
    }
  }

  public void applyWorkaround(String issuekey, String log) {
    if (connector.isVersionMatching("3.7", true, true))
      loadWorkaround(issuekey, log);
    else
      Log.debug(log + ": workaround skipped");
  }

  public void loadWorkaround(String issuekey, String logPrefix) {
    // A null key or URL makes this a no-op.
    if (issuekey == null) return;
    String url = SyncUtil.issueUrlFor(connector.getBaseUrl(), issuekey);
    if (url == null) return;
    url = CookieUtil.addParameter(url, "decorator", "none");
    Log.debug(logPrefix + ": workaround: loading " + url);
    HttpRequest request = connector.lookupScoped(url, true, logPrefix + ".000-workaround");
    Document document = null;
    try {
      document = request.execute().getDocument();
    } catch (AuthException e) {
      // A failed request is only logged; document stays null and no page checks run.
      Log.warn("cannot load workaround url " + url, e);
    }
    if (document != null) {
      // A login page is the only outcome that throws; a page saying the issue does not exist is
      // just logged.
      if (HtmlErrorParser.isLoginRequired(document.getRootElement()))
        throw new CredentialsRequiredException();
      if (HtmlErrorParser.isNotExistPage(document))
        Log.warn("cannot load workaround url " + url + ": issue not exists");
    }
  }

  /**
   * @return key from a title "[#key] ..." or from a link <a href="...key">key</a>
   */
  public static String findIssueKey(Element document) {
    Element title = XmlHelper.findChild(document, "title");
    if (title != null) {
      String caption = XmlHelper.getText(title);
      Matcher matcher = titlePattern.matcher(caption);
      if (matcher.matches())
        return matcher.group(1);
    }
    // Fallback: the first anchor whose text is a whole key and whose href ends with "/" plus that
    // text, e.g. text K with href ending "/K".
    for (Iterator ii = XmlHelper.descendants(document, "a"); ii.hasNext();) {
      Element anchor = (Element) ii.next();
      String text = XmlHelper.getText(anchor);
      if (!linkPattern.matcher(text).matches()) continue;
      String href = XmlHelper.getAttribute(anchor, "href", null, false);
      if (href != null && href.endsWith("/" + text))
        return text;
    }
    return null;
  }

  public String submitAndFindKey(Element form, AuthToken auth, boolean useSoapUsernameCredentialsFallbackWorkaround, String logPrefix) {
    Document document = submitForm(form, auth, useSoapUsernameCredentialsFallbackWorkaround, logPrefix);
    String key = findIssueKey(document.getRootElement());
    // With no key found the page is checked for a login prompt, which throws; otherwise null is
    // returned.
    if (key == null)
      HtmlErrorParser.throwIfLoginRequired(document.getRootElement());
    return key;
  }

}
