package app.issue;

/**
 * A field whose values are loaded on request; the operator selects issues by them.
 */
abstract class AbstractValueField {
  private final FilterOperator operator;
  private final ValueType type;

  protected AbstractValueField(FilterOperator operator, ValueType type) {
    this.operator = operator;
    this.type = type;
  }

  public ValueType getFieldType() {
    return type;
  }

  /**
   * Hands the field's values to the sink.
   */
  protected abstract void load(ValueSink sink);
}
