/*
 * Upload failure for an assignment the server ignored over HTML, carrying a log message, a dialog
 * title and user-facing text.
 */
package app.issue;

public class HtmlAssignException extends UploadException {
  public HtmlAssignException(String issue, String assignee) {
    super("cannot assign " + issue + " to " + assignee + " via HTML", "Cannot Assign Issue",
      "JIRA ignored the request to assign issue " + issue + " to '" + assignee + "'." +
      "\n\nEither you don't have permissions to assign issues or the assignee is incorrect.", UploadError.GENERIC_UPDATE);
  }
}
