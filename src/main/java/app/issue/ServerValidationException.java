/*
 * Reports a failed server-side validation for the named method, always with
 * UploadError.INVALID_DATA. The one-argument constructor supplies a default caption and a message
 * naming the method.
 */
package app.issue;

public class ServerValidationException extends SoapServiceException {
  public ServerValidationException(String method) {
    this(method, "Server Validation Problem",
      "JIRA server-side validation failed (" + method + ")");
  }

  public ServerValidationException(String method, String caption, String message) {
    super(method, null, caption, message, UploadError.INVALID_DATA);
  }
}
