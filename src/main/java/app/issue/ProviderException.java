package app.issue;

/**
 * A connector cannot make or open one of its connections, such as from settings that it cannot
 * use.
 */
public class ProviderException extends RuntimeException {
  public ProviderException(String message) {
    super(message);
  }

  public ProviderException(String message, Throwable cause) {
    super(message, cause);
  }
}
