/*
 * Given the key of an issue the server did not return, warns in the view and refreshes it, but
 * only when reportMissing is set.
 */
package app.issue;

class MissingIssueListener implements ComponentVisitor<String> {
  final IssueView view;
  final boolean reportMissing;

  MissingIssueListener(IssueView view, boolean reportMissing) {
    this.view = view;
    this.reportMissing = reportMissing;
  }

  @Override
  public void accept(String key) {
    if (reportMissing) {
      view.messages.warn("Issue " + key + " is not found on server");
      view.refresh();
    }
  }
}
