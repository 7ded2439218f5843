package app.issue;

/**
 * The settings of a connection could not be saved or applied.
 */
public class ConfigUpdateException extends Exception {
  public ConfigUpdateException(String message, Throwable cause) {
    super(message, cause);
  }
}
