/*
 * Upload error raised when an operation seems to have been performed on the server already; it
 * carries the code REPETITIVE_UPLOAD. The short message joins kind, message and key, for example
 * "comment: timeout (K)". The long text appends the cause and its stack trace only when a cause is
 * given.
 */
package app.issue;

import org.almworks.util.ExceptionUtil;

public class RepetitiveUploadException extends UploadException {
  public RepetitiveUploadException(String operationKind, String issueKey, String message) {
    this(operationKind, issueKey, message, null);
  }

  public RepetitiveUploadException(String operationKind, String issueKey, String message, Throwable cause) {
    super(operationKind + ": " + message + " (" + issueKey + ")", cause,
      "Repetitive Upload",
      "Repetitive upload:\n" +
        "\n" +
        "JIRA Client has detected that operation '" + operationKind + "' for issue " + issueKey + " has already been performed, " +
        "but reply from JIRA was not properly processed. Continuation of upload " +
        "would have resulted in duplicate data on server.\n\n" +
        "To recover from this error, discard all changes on this issue and try the change again.\n\n" +
        "Error: " + message + (cause == null ? "" : "\n" + cause + "\n" + ExceptionUtil.getStacktrace(cause)),
      UploadError.REPETITIVE_UPLOAD);
  }
}
