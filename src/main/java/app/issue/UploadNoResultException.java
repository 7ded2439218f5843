/*
 * An upload failure raised when the server reply lacks an expected value; the message names the
 * operation, the missing value and the issue id.
 */
package app.issue;

public class UploadNoResultException extends UploadException {
  public UploadNoResultException(Object context, String id, String expected) {
    super(context + " failed: server does not return " + expected, "Upload Failed",
      "Upload failed.\n\nThe server did not return " + expected + " for issue " + id + ".", UploadError.GENERIC_UPDATE);
  }
}
