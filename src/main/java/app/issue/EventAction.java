package app.issue;

/**
 * Kinds of failure recorded for an issue, which decide how the failure is shown.
 */
public enum EventAction {
  DEFAULT,
  UPLOAD_FAILED,
  INCOMPATIBLE,
  CONFLICT,
  ACCESS_DENIED,
  INVALID_DATA,
  REPEATED_UPLOAD,
  NOT_FOUND
}
