package app.issue;

/**
 * Thrown when a time-tracking duration such as "1d 4h 30m" cannot be read.
 */
public class DurationParseException extends Exception {
  public DurationParseException(String message) {
    super(message);
  }
}
