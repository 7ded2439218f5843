package app.issue;

/**
 * Holds one value that is replaced as a whole. Until the first setValue it has no value.
 */
public class Ordering implements ContentSource {
  private final boolean allowNull;
  private Object value;
  private boolean hasValue;

  private Ordering(boolean allowNull) {
    this.allowNull = allowNull;
  }

  /**
   * allowNull tells whether null may be set as the value.
   */
  public static Ordering create(boolean allowNull) {
    return new Ordering(allowNull);
  }

  public static Ordering create(Object initial) {
    Ordering result = new Ordering(false);
    result.setValue(initial);
    return result;
  }

  public synchronized boolean hasValue() {
    return hasValue;
  }

  public synchronized Object getValue() {
    return value;
  }

  public synchronized void setValue(Object value) {
    assert allowNull || value != null;
    this.value = value;
    hasValue = true;
  }
}
