package app.issue;

/**
 * A value computed on the first get and kept for later calls.
 */
public abstract class Computable {
  private boolean computed;
  private Object value;

  public abstract Object compute();

  public synchronized Object get() {
    if (!computed) {
      value = compute();
      computed = true;
    }
    return value;
  }
}
