package app.issue;

/**
 * A reference to one issue, as shown in the link lists.
 */
public final class IssueRef {
  private final Issue issue;

  private IssueRef(Issue issue) {
    this.issue = issue;
  }

  /**
   * Null for a null issue.
   */
  public static IssueRef of(Issue issue) {
    return issue == null ? null : new IssueRef(issue);
  }

  public Issue getIssue() {
    return issue;
  }

  public boolean equals(Object o) {
    return o instanceof IssueRef && issue.equals(((IssueRef) o).issue);
  }

  public int hashCode() {
    return issue.hashCode();
  }

  public String toString() {
    return issue.getName();
  }
}
