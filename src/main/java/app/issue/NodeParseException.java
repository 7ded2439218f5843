package app.issue;

/**
 * The text of a credentials node is not in the form that NodeFormatter writes.
 */
public class NodeParseException extends Exception {
  public NodeParseException(String message) {
    super(message);
  }
}
