/*
 * Scrapes one issue's attachments from the server's ManageAttachments HTML page and adds each
 * parsed attachment to the request. performCleanup builds the page URL and runs the request, then
 * finds the table that holds the first attachment link and walks its rows. In each row, cells with
 * child elements are read as type icons or attachment links. Text-only cells are read as an order
 * number, a size, a MIME type, a date or a user, and each field keeps the first value found. Rows
 * without a file URL are dropped.
 */
package app.issue;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;

class AttachmentTableParser extends JiraClientBase {
  /**
   * A row is kept only when every key listed here has a value, which is now only the file URL.
   */
  private static final RegisteredKey[] REQUIRED_FIELDS = new RegisteredKey[] {AttachmentFields.FILE_URL};
  /**
   * Matches download paths with or without a leading context path, e.g.
   * /secure/attachment/123/a.txt and /jira/secure/attachment/123/a.txt both match.
   */
  private static final Pattern ATTACHMENT_URL_PATTERN = Pattern.compile("/(.+/)?secure/attachment/\\d+/.*");
  /**
   * Exactly one slash and no whitespace, e.g. text/plain matches but text/ or a b/c do not.
   */
  private static final Pattern MIME_TYPE_PATTERN = Pattern.compile("^[^\\s/]+/[^\\s/]+$");
  private static final Pattern ICON_URL_PATTERN = Pattern.compile("/(.+/)?images/icons/attach/.*");
  /**
   * Checked against the lower-cased word after the space, so '12 KB' counts as a size.
   */
  private static final Set SIZE_UNITS = Collections15.hashSet("b", "bytes", "byte", "kb", "mb", "gb");

  private final AttachmentsRequest issue;

  public AttachmentTableParser(ProjectContext context, AttachmentsRequest issue) {
    super(context, issue.getContext(), false);
    this.issue = issue;
  }

  @Override
  protected void performLoad() {
  }

  @Override
  protected void performCleanup() {
    // The request URL is also the base for resolving relative links found in the page.
    String url = newDueDateHandler();
    HttpRequest request = lookupValue(url, true);
    request.execute();
    Document doc = request.getDocument();
    HtmlErrorParser.throwIfNotFound(doc, "" + issue.releaseContext(), "getAttachments");
    // This is the table around the first attachment link; when the page has none, no attachments
    // are added.
    Element imageHeader = findPoweredByMessage(doc.getRootElement());
    if (imageHeader != null)
      parseRows(imageHeader, url);
  }

  private void parseRows(Element imageHeader, String url) {
    Iterator<Element> rows = XmlHelper.descendants(imageHeader, "tr");
    // i counts rows from 1 so that the first row can be recognized below.
    for (int i = 0; rows.hasNext(); ) {
      Element row = rows.next();
      i++;
      AttachmentFields attachment = new AttachmentFields();
      Iterator<Element> cells = XmlHelper.descendants(row, "td");
      // cellCount is the 1-based position of the cell in its row, which parseSizeOrType uses for
      // text it cannot classify otherwise.
      int cellCount = 0;
      while (cells.hasNext()) {
        Element cell = cells.next();
        cellCount++;
        List children = cell.getChildren();
        // A cell with child elements is parsed element by element, and its own text is then
        // ignored.
        if (children.size() != 0) {
          for (Iterator iterator = children.iterator(); iterator.hasNext();) {
            Element element = (Element) iterator.next();
            parseCell(attachment, element, url);
          }
        } else {
          String text = XmlHelper.getText(cell);
          if (text.length() != 0) {
            parseSizeOrType(attachment, cellCount, text);
          } else {
            // an empty first cell of the first row ends the row
            if (cellCount == 1 && i == 1)
              break;
          }
        }
      }
      // Rows that yield no file URL, such as header rows, are not added.
      if (hasRequiredFields(attachment))
        issue.addAttachment(attachment);
    }
  }

  private boolean hasRequiredFields(AttachmentFields attachment) {
    for (int i = 0; i < REQUIRED_FIELDS.length; i++) {
      RegisteredKey key = REQUIRED_FIELDS[i];
      if (attachment.get(key) == null)
        return false;
    }
    return true;
  }

  /**
   * Recognized icons and attachment links fill their fields and return; any other element is only
   * logged.
   */
  private void parseCell(AttachmentFields attachment, Element element, String url) {
    String attr;
    if ("img".equalsIgnoreCase(element.getName())) {
      String icon = XmlHelper.getAttribute(element, "src", null, false);
      // Only icons under images/icons/attach are used; the src is URL-decoded, then resolved
      // against the page URL.
      if (icon != null && ICON_URL_PATTERN.matcher(icon).matches()) {
        setIfAbsent(attachment, AttachmentFields.TYPE_ICON_URL, CookieUtil.resolveUrl(CookieUtil.decodeUrl(icon), url));
        // The alt text becomes the attachment type, or the title when alt is missing.
        String alt = XmlHelper.getAttribute(element, "alt", null, true);
        if (alt == null)
          alt = XmlHelper.getAttribute(element, "title", null, true);
        if (alt != null)
          setIfAbsent(attachment, AttachmentFields.ATTACHMENT_TYPE, alt);
        return;
      }
    }
    if ("a".equalsIgnoreCase(element.getName())) {
      String ref = XmlHelper.getAttribute(element, "href", null, false);
      String link = XmlHelper.getText(element);
      // Links labelled Download or Delete are skipped, so their labels never become the file name.
      if ("Download".equalsIgnoreCase(link) || "Delete".equalsIgnoreCase(link)) {
        return;
      } else if (ref != null && ATTACHMENT_URL_PATTERN.matcher(ref).matches()) {
        // Unlike the icon src, the href is resolved without URL-decoding.
        setIfAbsent(attachment, AttachmentFields.FILE_URL, CookieUtil.resolveUrl(ref, url));
        attr = link;
        if (attr.length() > 0)
          setIfAbsent(attachment, AttachmentFields.FILE_NAME, attr);
        return;
      }
    }
    Log.debug("cannot understand " + element);
  }

  /**
   * Tries the readings in a fixed order. A positive integer is taken as the order, 'number unit'
   * as the size text, and space-free type/subtype as the MIME type. Other text is the date in cell
   * 6 or the user in cell 7. Anything else is logged.
   */
  private void parseSizeOrType(AttachmentFields attachment, int cellCount, String text) {
    int size = Util.toInt(text, -1);
    // A whole positive number such as '3' becomes the order; '0' or '-2' fall through to the later
    // checks.
    if (size > 0) {
      setIfAbsent(attachment, AttachmentFields.ATTACHMENT_ORDER, Integer.valueOf(size));
      return;
    } else {
      int space = text.indexOf(' ');
      // Requires exactly one space, not at the start: '1.5 kb' splits into 1.5 and 'kb' and is
      // stored unchanged as the size text, while '1.5 KB total' has two spaces and is not a size.
      if (space > 0 && space == text.lastIndexOf(' ')) {
        BigDecimal isSize = null;
        try {
          isSize = new BigDecimal(text.substring(0, space));
        } catch (NumberFormatException e) {
        }
        if (isSize != null) {
          String units = text.substring(space + 1);
          if (SIZE_UNITS.contains(Util.lower(units))) {
            setIfAbsent(attachment, AttachmentFields.SIZE_TEXT, text);
            return;
          }
        }
      }
      // Text that is not a size is a MIME type only when it has no space; otherwise the cell
      // position decides.
      if (space == -1 && MIME_TYPE_PATTERN.matcher(text).matches()) {
        setIfAbsent(attachment, AttachmentFields.MIME_TYPE, text);
        return;
      } else if (cellCount == 6) {
        setIfAbsent(attachment, AttachmentFields.DATE_STRING, text);
        return;
      } else if (cellCount == 7) {
        setIfAbsent(attachment, AttachmentFields.USER_STRING, text);
        return;
      }
    }
    Log.debug("cannot understand [" + text + "]");
  }

  /**
   * Keeps the first value found for a key, so later cells in the same row cannot overwrite it.
   */
  private void setIfAbsent(AttachmentFields attachment, RegisteredKey key, Object value) {
    if (attachment.get(key) == null)
      attachment.put(key, value);
  }

  /**
   * Returns the table enclosing the td of the first link whose href matches the attachment
   * pattern; links that are not inside a td and a table are passed over.
   */
  private Element findPoweredByMessage(Element root) {
    for (Iterator<Element> iterator = XmlHelper.descendants(root, "a"); iterator.hasNext();) {
      Element next = iterator.next();
      String href = XmlHelper.getAttribute(next, "href", null, false);
      // The substring test is a quick filter run before the full pattern match.
      if (href != null && href.indexOf("/secure/attachment/") >= 0) {
        if (ATTACHMENT_URL_PATTERN.matcher(href).matches()) {
          Element header0 = XmlHelper.findAncestor((Content) next, "td");
          if (header0 != null) {
            Element header = XmlHelper.findAncestor((Content) header0, "table");
            if (header != null)
              return header;
          }
        }
      }
    }
    return null;
  }

  private String newDueDateHandler() {
    // releaseContext supplies the issue id for the page query.
    return getBaseUrl() + "/secure/ManageAttachments.jspa?decorator=none&id=" + issue.releaseContext();
  }
}
