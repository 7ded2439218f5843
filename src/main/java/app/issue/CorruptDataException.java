package app.issue;

/**
 * Stored data that cannot be read back: an unknown key, a wrong kind tag or a broken stream.
 */
public class CorruptDataException extends RuntimeException {
  public CorruptDataException() {
  }

  public CorruptDataException(String message) {
    super(message);
  }
}
