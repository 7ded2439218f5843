/*
 * Label detector configured with a browse-URL template, a report id, the HTML element and class to
 * scan, and two link patterns. A link's value is accepted as a label only when it equals the
 * expected field id, either directly or after URL decoding.
 */
package app.issue;

import java.net.URLDecoder;
import java.util.regex.Matcher;

import org.almworks.util.Log;

class LabelUrlMatcher extends LabelsDetector {
  public LabelUrlMatcher() {
    // In the second pattern, group 1 captures the custom field id and group 2 the value after its
    // equals sign.
    super("%s/browse/%s?report=%s&labels.view=all&decorator=none", "com.atlassian.jira.plugin.labels:labels-heatmap-project-tab", "div",
      "class", "projectPanel", "^\\/secure\\/BrowseProject\\.jspa\\?.*labels.*\\&selected.field=([^\\&]+)",
      "^\\/secure\\/IssueNavigator\\.jspa\\?reset=true\\&pid=\\d+\\&(customfield_\\d+)=([^\\&\\s]+)"
    );
  }

  protected String extractLabel(Matcher matcher, String fieldId) {
    String label = matcher.group(2);
    // A direct match is returned as it is. Otherwise the value is URL-decoded as UTF-8 and
    // compared again. A decoding failure is logged and the raw value is kept; a value that still
    // differs is logged and dropped as null.
    if (!fieldId.equals(label)) {
      String label2 = null;
      try {
        label2 = URLDecoder.decode(label, "UTF-8");
      } catch (Exception e) {
        Log.debug(e);
      }
      if (label2 != null)
        label = label2;
      if (!fieldId.equals(label)) {
        Log.debug("omitting potential label [" + fieldId + "][" + label + "][" + matcher.group(1) + "]");
        label = null;
      }
    }
    return label;
  }

  protected String extractGroup(Matcher matcher) {
    return matcher.group(1);
  }
}
