/*
 * Adds a registered SUBTASK key to the inherited icon preference keys.
 */
package app.issue;

public class SubtaskFields extends IconPreferenceKeys {
  public static final RegisteredKey subtask = RegisteredKey.create("SUBTASK");
}
