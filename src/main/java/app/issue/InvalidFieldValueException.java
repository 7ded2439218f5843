/*
 * Server validation error for a bad field value, with a fixed title and prefixed messages.
 */
package app.issue;

public class InvalidFieldValueException extends ServerValidationException {
  public InvalidFieldValueException(String message, String condition, String localMessage) {
    super("server validation problem: " + message, "Invalid Field Value", "Invalid field value: " + localMessage);
  }
}
