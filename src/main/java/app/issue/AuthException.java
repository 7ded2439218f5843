package app.issue;

/**
 * A failure talking to the tracker server. The message is the one shown to the user; the summary
 * is a short title and the details a longer explanation of the problem.
 */
public class AuthException extends RuntimeException {
  private final String summary;
  private final String details;

  public AuthException(String message, String summary, String details) {
    super(message);
    this.summary = summary;
    this.details = details;
  }

  public AuthException(String message, Throwable cause, String summary, String details) {
    super(message, cause);
    this.summary = summary;
    this.details = details;
  }

  public String getUserMessage() {
    return getMessage();
  }

  public String getSummary() {
    return summary;
  }

  public String getDetails() {
    return details;
  }
}
