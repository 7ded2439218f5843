/*
 * Kinds of failure an upload can report, as plain constants.
 */
package app.issue;

public enum UploadError {
  MISSING_DATA, COMPATIBILITY, GENERIC_UPDATE,
  MOVE_FAILED, INVALID_DATA, REPETITIVE_UPLOAD,
  ATTACHMENTS_UPLOAD, CONFLICT, ISSUE_NOT_FOUND,
  ACCESS_DENIED
}
