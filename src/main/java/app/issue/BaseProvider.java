package app.issue;

/**
 * A value provider whose get reads the value afresh each time.
 */
public abstract class BaseProvider implements ValueProvider {
  public Object get() {
    return getValue();
  }
}
