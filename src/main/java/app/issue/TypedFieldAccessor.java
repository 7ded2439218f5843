package app.issue;

/**
 * Reads the value of one type that an issue's bindings hold for a field.
 */
public class TypedFieldAccessor {
  private final FieldType fieldType;
  private final Class valueType;

  public TypedFieldAccessor(FieldType fieldType, Class valueType) {
    this.fieldType = fieldType;
    this.valueType = valueType;
  }

  public Object convert(IssueFields2 fields, Bindings bindings) {
    return bindings == null ? null : bindings.get(valueType);
  }
}
