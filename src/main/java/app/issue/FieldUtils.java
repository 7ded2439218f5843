package app.issue;

import org.almworks.util.Log;

/**
 * Helpers for running store updates.
 */
public class FieldUtils {
  /**
   * Runs the task until it completes without a failed commit, at most attempts times; before each
   * retry beforeRetry (when given) runs, so the next attempt reads fresh data. False when every
   * attempt failed.
   */
  public static boolean runWithRetries(int attempts, Task task, Runnable beforeRetry) {
    for (int i = 0; i < attempts; i++) {
      try {
        task.execute();
        return true;
      } catch (IssueRequestFailure e) {
        Log.debug("attempt " + (i + 1) + " of " + task + " failed", e);
        if (beforeRetry != null)
          beforeRetry.run();
      }
    }
    return false;
  }
}
