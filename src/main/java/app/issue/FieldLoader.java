/*
 * A value field whose load step adds only its own field type to the sink.
 */
package app.issue;

final class FieldLoader extends AbstractValueField {
  FieldLoader(FilterOperator param, ValueType type) {
    super(param, type);
  }

  @Override
  protected void load(ValueSink sink) {
    sink.add(getFieldType());
  }
}
