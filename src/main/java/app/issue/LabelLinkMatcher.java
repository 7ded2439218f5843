package app.issue;

import java.util.regex.Matcher;

/**
 * Reads the project's labels tab in its default view, where a label link may carry the label in
 * another form than its text: the link text is taken as the label.
 */
class LabelLinkMatcher extends LabelsDetector {
  public LabelLinkMatcher() {
    super("%s/browse/%s?report=%s&decorator=none", "com.atlassian.jira.plugin.labels:labels-heatmap-project-tab", "div",
      "class", "projectPanel", "^\\/secure\\/BrowseProject\\.jspa\\?.*labels.*\\&selected.field=([^\\&]+)",
      "^\\/secure\\/IssueNavigator\\.jspa\\?reset=true\\&pid=\\d+\\&(customfield_\\d+)=([^\\&\\s]+)"
    );
  }

  /**
   * The link text; an empty text skips the link.
   */
  protected String extractLabel(Matcher matcher, String text) {
    return text == null || text.length() == 0 ? null : text;
  }

  protected String extractGroup(Matcher matcher) {
    return matcher.group(1);
  }
}
