package app.issue;

/**
 * Receives the issues of a search or load as they are parsed: start, then each issue, then finish.
 */
public interface IssueLoadListener {
  void start();

  void onIssue(IssueBuilder issue);

  void finish();
}
