package app.issue;

import java.util.List;

/**
 * A field whose value is a list; two values are equal when isSameValue says so, which a field may
 * make looser than list equality.
 */
public abstract class AbstractListField extends FilterOperator<List> {
  protected AbstractListField(String key) {
    super(key, key);
  }

  protected abstract boolean isSameValue(List rawValue, List readValue);

  public boolean isEqual(SessionContext context1, SessionContext context2) {
    return isSameValue(getValue(context1), getValue(context2));
  }

  /**
   * Puts the list on the handle as the field's current value.
   */
  protected void setCurrent(ObservableHandle handle, List value) {
    SessionContext context = new SessionContext();
    setValue(context, value);
    save(handle, context);
  }
}
