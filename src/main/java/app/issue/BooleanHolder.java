package app.issue;

/**
 * A boolean shared between a dialog and the task that runs after it.
 */
public class BooleanHolder {
  private volatile boolean value;

  public BooleanHolder(boolean value) {
    this.value = value;
  }

  public boolean get() {
    return value;
  }

  public void set(boolean value) {
    this.value = value;
  }
}
