package app.issue;

/**
 * The stored data of one issue, as an issue's field holder hands it on to new attachments.
 */
public interface IssueDataRef extends IssueData {
}
