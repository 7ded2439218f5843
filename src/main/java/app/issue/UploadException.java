/*
 * Upload failure carrying a log message, a title, a display message and an UploadError type,
 * optionally with a cause.
 */
package app.issue;

public class UploadException extends TypedServiceException {
  public UploadException(String message, String title, String displayMessage, UploadError type) {
    super(message, title, displayMessage, type);
  }

  public UploadException(String message, Throwable cause, String title, String displayMessage, UploadError type) {
    super(message, cause, title, displayMessage, type);
  }
}
