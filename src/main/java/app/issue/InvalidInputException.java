package app.issue;

/**
 * Text entered in a form that cannot be understood; the message tells the user which field.
 */
public class InvalidInputException extends RuntimeException {
  public InvalidInputException(String message) {
    super(message);
  }
}
