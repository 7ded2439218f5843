/*
 * Upload error for a server reply that rejects the link type; the reply text goes into the log
 * message and the user message, and the error is classed as INVALID_DATA.
 */
package app.issue;

public class InvalidLinkTypeException extends UploadException {
  public InvalidLinkTypeException(String error) {
    super("cannot create link: invalid link type (" + error + ")", "Invalid Link Type",
      "Cannot create issue link: invalid link type specified. \n\nJIRA replied: " + error,
      UploadError.INVALID_DATA);
  }
}
