/*
 * Formats an issue key for a table cell. When links are allowed and the issue's server settings
 * give a URL, the key becomes an HTML link with hyperlink style.
 */
package app.issue;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Collection;

import org.almworks.util.Util;

class KeyLinkFormatter implements ValueFormatter {
  public boolean acceptsAll(Collection projects) {
    return true;
  }

  @Override
  public ComponentPair format(SessionContext sc, FilterOperator accessor, NumberFormat timeFormat, DateFormat dateFormat, boolean allowLinks) {
    // A missing or null value becomes an empty string, and an empty key is never linked.
    String key = accessor.hasValue(sc) ? Util.NN((String) accessor.getValue(sc)).trim() : "";
    String link = null;
    if (allowLinks && key.length() > 0) {
      IssueFields2 issue = (IssueFields2) IssueFields2.KEY.getFrom(sc);
      if (issue != null) {
        ItemSource source = issue.getSource();
        if (source instanceof IssueSource) {
          JiraContext core = ((IssueSource) source).getCoreContext();
          ConnectionSettings server = (ConnectionSettings) core.getSorter().getValue();
          if (server != null) {
            try {
              link = SyncUtil.issueUrlFor(server.getUrl(), key);
            } catch (LinkException e) {
            }
          }
        }
      }
    }
    CellStyle color = CellStyle.DEFAULT;
    if (link != null) {
      key = "<a href=\"" + link + "\">" + key + "</a>";
      color = CellStyle.HYPERLINK;
    }
    return ComponentPair.of(key, color);
  }
}
