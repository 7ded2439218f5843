package app.issue;

/**
 * A setting that the work needs is missing or wrong, such as an empty or malformed server URL.
 */
public class ConfigurationException extends RuntimeException {
  public ConfigurationException(String message) {
    super(message);
  }

  public ConfigurationException(String message, Throwable cause) {
    super(message, cause);
  }
}
