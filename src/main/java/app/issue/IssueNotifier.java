package app.issue;

/**
 * Tells the views of issues that their data changed: the issues are written in the session, so its
 * commit reports them changed.
 */
public class IssueNotifier {
  public void notifyChanged(Artifact[] issues, IssueSession session) {
    for (int i = 0; i < issues.length; i++)
      session.getSink(issues[i]);
  }
}
