package app.issue;

import java.util.Map;

/**
 * What a view needs to follow a background job: its progress and its status values.
 */
public class TaskHandle implements TaskView {
  private final Progress progress;
  private final Map status;

  public TaskHandle(Progress progress, Map status) {
    this.progress = progress;
    this.status = status;
  }

  public Progress getProgress() {
    return progress;
  }

  public Object getStatus(Object key) {
    return status.get(key);
  }
}
