package app.issue;

/**
 * A value that a form part shows and others read.
 */
public class ValueProperty {
  private Object value;

  public static ValueProperty create() {
    return new ValueProperty();
  }

  public synchronized void set(Object value) {
    this.value = value;
  }

  public synchronized Object get() {
    return value;
  }
}
