package app.issue;

/**
 * A boolean that can be read and set from any thread.
 */
class ObservableFlag {
  private volatile boolean value;

  public ObservableFlag(boolean value) {
    this.value = value;
  }

  public boolean get() {
    return value;
  }

  public void set(boolean value) {
    this.value = value;
  }
}
