package app.issue;

/**
 * Makes the keys of values that a view keeps for itself, with the value they give while none is
 * set.
 */
class KeyFactory {
  public static FilterOperator create(String name, final Object defaultValue) {
    return new FilterOperator(name, name) {
      public Object getValue(ObservableHandle handle) {
        Object value = super.getValue(handle);
        return value != null ? value : defaultValue;
      }

      public Object getValue(SessionContext context) {
        Object value = super.getValue(context);
        return value != null ? value : defaultValue;
      }
    };
  }
}
