package app.issue;

/**
 * An action that cannot go on, with the message that tells the user why.
 */
public class ActionFailedException extends ActionException {
  public ActionFailedException(String message) {
    super(message);
  }
}
