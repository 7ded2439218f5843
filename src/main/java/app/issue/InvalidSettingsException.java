package app.issue;

/**
 * A connection setting is missing or cannot be read.
 */
public class InvalidSettingsException extends RuntimeException {
  public InvalidSettingsException(String message) {
    super(message);
  }
}
