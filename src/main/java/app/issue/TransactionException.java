package app.issue;

/**
 * A commit of a store session that could not be written.
 */
public class TransactionException extends RuntimeException {
  public TransactionException(String message) {
    super(message);
  }
}
