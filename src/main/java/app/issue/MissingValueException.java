/*
 * Signals that a call returned no value; both messages read "<cause> did not return a value", and
 * the error is of the COMPATIBILITY kind.
 */
package app.issue;

public class MissingValueException extends SoapException {
  public MissingValueException(String cause) {
    super(cause + " did not return a value", cause + " did not return a value", UploadError.COMPATIBILITY);
  }
}
