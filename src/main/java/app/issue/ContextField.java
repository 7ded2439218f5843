package app.issue;

import java.util.List;

/**
 * A field of the issue forms whose value is a list kept in the form's context. A value that the
 * field does not accept as it is gets converted before it is stored.
 */
public abstract class ContextField extends FilterOperator {
  protected ContextField(String key) {
    super(key, key);
  }

  protected abstract boolean valuesEqual(List list, List list2);

  protected abstract boolean acceptsValue(Object value);

  protected abstract Object convert(Object value);

  public boolean isEqual(SessionContext context1, SessionContext context2) {
    return valuesEqual((List) getValue(context1), (List) getValue(context2));
  }

  public void setValue(SessionContext context, Object value) {
    super.setValue(context, acceptsValue(value) ? value : convert(value));
  }
}
