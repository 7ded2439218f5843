package app.issue;

/**
 * A setting has a value that cannot be read as its type.
 */
public class SettingsException extends Exception {
  public SettingsException(String message) {
    super(message);
  }
}
