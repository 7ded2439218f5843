package app.issue;

/**
 * Its message is meant for the user as it is.
 */
public class UserMessageException extends Exception {
  public UserMessageException(String message) {
    super(message);
  }
}
