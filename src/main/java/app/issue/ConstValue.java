package app.issue;

/**
 * A value provider that always gives the same value.
 */
public final class ConstValue implements ValueProvider {
  private final Object value;

  private ConstValue(Object value) {
    this.value = value;
  }

  public static ConstValue of(Object value) {
    return new ConstValue(value);
  }

  public Object getValue() {
    return value;
  }
}
