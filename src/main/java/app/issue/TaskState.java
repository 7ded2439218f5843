package app.issue;

/**
 * States of a background job.
 */
public enum TaskState {
  WORKING,
  DONE,
  FAILED
}
