package app.issue;

/**
 * The value of a field that holds no data, as opposed to one that was never read.
 */
public final class EmptyValue {
  public static final EmptyValue INSTANCE = new EmptyValue();

  private EmptyValue() {
  }

  public String toString() {
    return "EMPTY";
  }
}
