package app.issue;

/**
 * Runs a unit of work on the calling thread.
 */
class TaskRunner {
  /**
   * A null task is nothing to run.
   */
  public static void run(Task task) {
    if (task != null)
      task.execute();
  }
}
