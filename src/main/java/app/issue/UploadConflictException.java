/*
 * Upload error of kind CONFLICT that keeps the change tracker of the conflicting issue. create
 * builds its brief, title and message texts.
 */
package app.issue;

import org.almworks.util.Util;

public class UploadConflictException extends UploadException {
  private final ChangeTracker issue;

  public UploadConflictException(ChangeTracker issue, String brief, String title, String message) {
    super(brief, title, message, UploadError.CONFLICT);
    this.issue = issue;
  }

  public static UploadConflictException create(BackgroundTask2 job, ChangeTracker issue) {
    String brief = job + " failed: a conflict detected";
    String title = "Upload Conflict";
    // A missing token becomes an empty string, so the message then reads "issue  was changed" with
    // two spaces.
    String token = (String) Util.NN(issue.getToken(), "");
    String message = "Upload conflict: issue " + token + " was changed on server concurrently with your changes. " +
      "Please resolve the conflict and try again.";
    return new UploadConflictException(issue, brief, title, message);
  }

  public ChangeTracker getIssue() {
    return issue;
  }
}
