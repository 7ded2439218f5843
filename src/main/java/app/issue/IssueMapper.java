package app.issue;

/**
 * Finds the local item of an issue by the issue's server id.
 */
public interface IssueMapper {
  /**
   * Null when no item holds the issue.
   */
  Object find(int issueId);
}
