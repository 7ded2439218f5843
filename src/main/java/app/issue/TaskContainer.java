package app.issue;

import java.util.Map;

/**
 * The view's handle on a connection's upload job: the progress and status values of its runs.
 */
public class TaskContainer extends TaskHandle {
  public TaskContainer(Progress progress, Map status) {
    super(progress, status);
  }
}
