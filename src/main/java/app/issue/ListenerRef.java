package app.issue;

/**
 * Holds a listener that may be dropped at any time from another thread.
 */
public class ListenerRef {
  private volatile Object listener;

  public ListenerRef(Object listener) {
    this.listener = listener;
  }

  public Object get() {
    return listener;
  }

  public void set(Object listener) {
    this.listener = listener;
  }
}
