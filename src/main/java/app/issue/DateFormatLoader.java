/*
 * Finds the date formats a server expects for date fields. It queries the issue navigator with
 * placeholder text in place of dates, then reads the format out of the error messages on the
 * returned page. performCleanup groups the requested field names by project and issue type pair
 * and sends one navigator query per group. For each field, resolveFormat tries three page layouts
 * in turn: error divs under the field label, the JQL error block and a table row. Each candidate
 * is accepted only if SimpleDateFormat accepts it, and accepted formats go to the request through
 * putFormat.
 */
package app.issue;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Log;
import org.jdom.Element;

class DateFormatLoader extends JiraClientBase {
  private static final String PREFIX = "gimmeformat";
  /**
   * Pair with both halves null. It is the group for fields with no project or type scope, and only
   * this group also asks for the updated field.
   */
  private static final ComponentPair DEFAULT_KEY = ComponentPair.of(null, null);

  private final DateFormatsRequest request;

  public DateFormatLoader(ProjectContext context, DateFormatsRequest request) {
    super(context, request.getContext(), false);
    this.request = request;
  }

  @Override
  protected void performLoad() {
  }

  @Override
  protected void performCleanup() {
    // Groups field names by project/type pair using the option map from the request. With no map,
    // all names fall under DEFAULT_KEY.
    AuthToken mapping = mapTypesToKeys(request.getValues(), request.releaseContext());
    // The default group is always queried first and always with loadDefault true, even when no
    // names map to it. getAll may give null here, which loadFormats treats as no names.
    loadFormats(DEFAULT_KEY, true, mapping.getAll(DEFAULT_KEY));
    for (ComponentPair key : (Set<ComponentPair>) (Set) mapping.keySet()) {
      if (key.equals(DEFAULT_KEY))
        continue;
      // Every other group gets its own query, without the updated field.
      loadFormats(key, false, mapping.getAll(key));
    }
  }

  private void loadFormats(ComponentPair key, boolean loadDefault, List names) {
    StringBuilder cacheKey = new StringBuilder("getdateformats");
    StringBuilder url = new StringBuilder();
    // Parameters pid and type are added only for non-null halves of the key, and the cache key
    // grows to match. For example, project 10 and type 3 give pid=10&type=3 and cache key
    // getdateformats_p10_t3.
    url.append(getIssueNavigatorUrl()).append("?reset=true&navType=simple&decorator=none");
    Integer projectId = (Integer)key.getFirst();
    if (projectId != null) {
      url.append("&pid=").append(projectId);
      cacheKey.append("_p").append(projectId);
    }
    Integer typeId = (Integer) key.getSecond();
    if (typeId != null) {
      url.append("&type=").append(typeId);
      cacheKey.append("_t").append(typeId);
    }
    if (loadDefault) {
      // The updated field gets the placeholder gimmeformat_updated as its after value.
      url.append("&updated:after=").append(PREFIX).append("_updated");
    }
    if (names != null) {
      for (String name : (List<String>) names) {
        Log.debug("[DTF] requesting date format for " + name + " (project: " + projectId + "; type: " + typeId + ")");
        // Each field gets name:after=gimmeformat_name, so duedate becomes
        // &duedate:after=gimmeformat_duedate, and the page's complaint about that value is what
        // gets parsed later.
        url.append('&').append(name).append(":after=").append(PREFIX).append("_").append(name);
      }
    }
    // Sets the navigator type cookie to SIMPLE before the request, matching navType=simple in the
    // url.
    setCookie("jira.issue.navigator.type", "SIMPLE");
    Element root = lookupScoped(url.toString(), true, cacheKey.toString()).execute().getDocument().getRootElement();
    // The updated field is resolved with a null format name, so its format is stored under a null
    // name.
    if (loadDefault)
      resolveFormat(root, "updated:after", null, "updated");
    if (names != null) {
      for (String name : (List<String>) names) {
        resolveFormat(root, name + ":after", name, name);
      }
    }
  }

  /**
   * Builds the multimap from project/type pair to field names. For each name, the map gives an
   * IntKeySet of pairs where that field applies. The name joins the first already collected pair
   * that the set contains, with -1 standing for a null half; otherwise a new pair is made from the
   * set's first values. For example, if field A created pair (10, null) and field B's set contains
   * (10, -1), B joins that group and one query serves both fields.
   */
  private static AuthToken mapTypesToKeys(List names, Map map) {
    AuthToken mapping = AuthToken.create();
    if (names != null) {
      if (map == null) {
        mapping.addAll(DEFAULT_KEY, names);
      } else {
        for (String name : (List<String>) names) {
          IntKeySet keys = (IntKeySet)map.get(name);
          boolean found = false;
          // reuse an already collected project/type pair if it matches this field
          for (ComponentPair key : (Set<ComponentPair>) (Set) mapping.keySet()) {
            if (keys.contains(
              key.getFirst() == null ? -1 : ((Integer)key.getFirst()), 
              key.getSecond() == null ? - 1: ((Integer)key.getSecond()))) {
              found = true;
              mapping.add(key, name);
              break;
            }
          }
          if (!found)
            mapping.add(ComponentPair.of(keys.firstValue(), keys.secondValue()), name);
        }
      }
    }
    return mapping;
  }

  /**
   * Tries the three layouts in order and stops at the first that yields a format. When all three
   * fail, nothing is stored, and the request has no entry for that name.
   */
  private void resolveFormat(Element root, String name, String formatName, String jqlName) {
    String format = findLabelFormat(root, name);
    if (format == null)
      format = findJqlErrorFormat(root, jqlName);
    if (format == null)
      format = findTableFormat(root, name);
    Log.debug("[DTF] format for " + formatName + ": [" + format + "]");
    if (format != null)
      request.putFormat(formatName, format);
  }

  /**
   * Looks for a label for the field, or for searcher- plus the name. It then scans the error divs
   * under the label's parent, and the first div whose text yields a valid format wins.
   */
  private String findLabelFormat(Element root, String name) {
    Element label = XmlHelper.findElement(root, "label", "for", name);
    if (label == null)
      label = XmlHelper.findElement(root, "label", "for", "searcher-" + name);
    if (label == null)
      return null;
    Element parent = label.getParentElement();
    if (parent == null)
      return null;
    for (Iterator divs = XmlHelper.findElements(parent, "div", "class", "error").iterator(); divs.hasNext();) {
      Element div = (Element) divs.next();
      String divText = XmlHelper.getText(div);
      String format = extractFormat(divText);
      if (format != null)
        return format;
    }
    return null;
  }

  private String findJqlErrorFormat(Element root, String name) {
    for (Iterator divs = XmlHelper.findElements(root, "div", "id", "jqlerror").iterator(); divs.hasNext();) {
      Element div = (Element) divs.next();
      // Splits the error text on runs of single or double quotes, so quoted values become separate
      // parts. Fewer than two parts means the text had nothing quoted.
      String[] parts = XmlHelper.getText(div).split("['\"]+");
      if (parts == null || parts.length < 2)
        continue;
      boolean error;
      error = false;
      String placeholder = PREFIX + "_" + name;
      // Walks the parts in order. It skips everything until the part equal to this field's
      // placeholder, ignoring case, then returns the first later part that passes both checks
      // below. Meeting a different placeholder first ends the search in this div. For example,
      // after the part gimmeformat_duedate, a later part d/MMM/yy contains yy and parses, so it is
      // returned.
      for (String part : parts) {
        if (!error && part.equalsIgnoreCase(placeholder)) {
          error = true;
          continue;
        }
        if (error && part.startsWith(PREFIX) && !part.equalsIgnoreCase(placeholder))
          break;
        if (!error)
          continue;
        String lowerCase = part.toLowerCase(Locale.US);
        // A quick filter before the SimpleDateFormat test: the part must contain yy, dd or mm in
        // any case.
        if (lowerCase.contains("yy") || lowerCase.contains("dd") || lowerCase.contains("mm")) {
          if (isValidFormat(part)) {
            return part;
          }
        }
      }
    }
    return null;
  }

  /**
   * Table layout: from the field's label up to its td and tr, then the errMsg span in the
   * following row. Each missing step is logged and gives null.
   */
  private static String findTableFormat(Element root, String name) {
    Element label = XmlHelper.findElement(root, "label", "for", name);
    if (label == null) {
      Log.debug("[DTF] cannot find label for " + name);
      return null;
    }
    Element td = XmlHelper.findAncestor(label, "td");
    if (td == null) {
      Log.debug("[DTF] no td 1 " + name);
      return null;
    }
    Element tr = XmlHelper.findAncestor(td, "tr");
    if (tr == null) {
      Log.debug("[DTF] no tr 1 " + name);
      return null;
    }
    Element tr2 = XmlHelper.nextSiblingElement(tr);
    if (tr2 == null) {
      Log.debug("[DTF] no tr 2 " + name);
      return null;
    }
    Element span = XmlHelper.findElement(tr2, "span", "class", "errMsg");
    if (span == null) {
      Log.debug("[DTF] no span " + name);
      return null;
    }
    String divText = XmlHelper.getText(span);
    String format = extractFormat(divText);
    if (format == null) {
      Log.debug("[DTF] no format " + name);
      return null;
    }
    return format;
  }

  /**
   * A quoted format is preferred over the text after the word Expected.
   */
  private static String extractFormat(String text) {
    String format = extractQuotedFormat(text);
    if (format != null)
      return format;
    return extractExpectedFormat(text);
  }

  private static String extractExpectedFormat(String text) {
    String pattern = "Expected";
    // Everything after the first Expected, trimmed, up to the end of the text is the candidate.
    int pos = text.indexOf(pattern);
    if (pos < 0)
      return null;
    String format = text.substring(pos + pattern.length()).trim();
    return isValidFormat(format) ? format : null;
  }

  private static String extractQuotedFormat(String text) {
    // Takes the text between the last two double quotes, so 'use "d/MMM/yy"' gives d/MMM/yy. With
    // fewer than two quotes, the result is null.
    int end = text.lastIndexOf('"');
    if (end < 0)
      return null;
    int start = text.lastIndexOf('"', end - 1);
    if (start < 0)
      return null;
    String format = text.substring(start + 1, end);
    return isValidFormat(format) ? format : null;
  }

  /**
   * A format is valid when SimpleDateFormat accepts it with the US locale. Null and illegal
   * patterns are logged and rejected.
   */
  private static boolean isValidFormat(String format) {
    try {
      new SimpleDateFormat(format, Locale.US);
      return true;
    } catch (NullPointerException e) {
      Log.debug("got invalid format [" + format + "]");
      return false;
    } catch (IllegalArgumentException e) {
      Log.debug("got invalid format [" + format + "]");
      return false;
    }
  }
}
