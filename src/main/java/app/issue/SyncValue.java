package app.issue;

/**
 * A value shared between threads; tryUpdate sets it when the condition accepts the current value,
 * and otherwise waits up to the timeout for another thread to change it.
 */
public class SyncValue {
  private Object value;

  public SyncValue(Object value) {
    this.value = value;
  }

  public synchronized Object get() {
    return value;
  }

  public synchronized void set(Object value) {
    this.value = value;
    notifyAll();
  }

  public synchronized boolean tryUpdate(WcnCondition condition, long timeout) {
    if (condition.accepts(value)) {
      set(condition.getTarget());
      return true;
    }
    try {
      wait(timeout);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    return false;
  }
}
