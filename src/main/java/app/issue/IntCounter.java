/*
 * Holds one int for several threads; every read, write and increment locks the counter.
 */
package app.issue;

/**
 * An int value shared between threads.
 */
public class IntCounter {
  private int value;

  public IntCounter(int value) {
    this.value = value;
  }

  public synchronized int get() {
    return value;
  }

  public synchronized void set(int value) {
    this.value = value;
  }

  /**
   * Returns the new value, so concurrent callers each get a distinct number.
   */
  public synchronized int increment() {
    return ++value;
  }
}
