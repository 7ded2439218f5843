package app.issue;

/**
 * A background job as a view follows it: its progress and its status values.
 */
public interface TaskView {
  Progress getProgress();

  Object getStatus(Object key);
}
