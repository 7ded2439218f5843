package app.issue;

/**
 * Finds, for an issue, its own id, the id of the issue it is linked to, and a reference to show.
 */
public interface LinkedIssueResolver {
  Long getIssueId(Issue issue);

  Long getLinkedIssueId(Issue issue);

  IssueRef getRef(Issue issue);
}
