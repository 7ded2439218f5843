package app.issue;

import org.almworks.util.Log;

/**
 * Writes the actions that the user carries out to the log; a silent action is left out.
 */
public class ActionRecorder {
  private ActionRecorder() {
  }

  public static void record(String label, boolean silent) {
    if (!silent)
      Log.debug("action performed: " + label);
  }
}
