package app.issue;

/**
 * Conditions that never change.
 */
public class ConditionSources {
  /**
   * A condition without a value: it never asks a job to stop.
   */
  public static final ContentSource EMPTY = new ContentSource() {
    public boolean hasValue() {
      return false;
    }

    public Object getValue() {
      return null;
    }
  };
}
