/*
 * Signals that an issue key is missing on the JIRA server, carrying a log message, a user-facing
 * title and text, and the ISSUE_NOT_FOUND code.
 */
package app.issue;

public class IssueNotFoundException extends TypedServiceException {
  public IssueNotFoundException(String issueKey, Throwable cause) {
    super(
        "issue not found: " + issueKey,
        cause,
        "Issue Not Found",
        "Issue " + issueKey + " was not found on JIRA server",
        UploadError.ISSUE_NOT_FOUND);
  }

  /**
   * No cause is recorded.
   */
  public IssueNotFoundException(String issueKey) {
    this(issueKey, null);
  }
}
