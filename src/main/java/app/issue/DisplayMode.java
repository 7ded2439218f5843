package app.issue;

/**
 * How a field component shows itself; UNAVAILABLE when the field does not apply.
 */
public enum DisplayMode {
  UNAVAILABLE
}
