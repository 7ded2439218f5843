package app.issue;

/**
 * States of a running task's progress.
 */
public enum ProgressState {
  RUNNING,
  FAILED
}
