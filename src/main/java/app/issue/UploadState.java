package app.issue;

/**
 * State of an upload run (RUNNING, then SUCCESS, FAILED, STOPPED or INTERRUPTED) and of one
 * issue's upload as told to the upload listener (STARTED, FINISHED).
 */
public enum UploadState {
  RUNNING,
  SUCCESS,
  FAILED,
  STOPPED,
  INTERRUPTED,
  STARTED,
  FINISHED
}
