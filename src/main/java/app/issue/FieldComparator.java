/*
 * Compares and tests values through the configured field's handler, so equality and presence
 * follow that handler's valuesEqual and hasValue rules.
 */
package app.issue;

class FieldComparator extends BaseComparator {
  final ConfiguredField field;

  FieldComparator(ConfiguredField field, String s) {
    super(s);
    this.field = field;
  }

  protected boolean equalsValues(Object o, Object o1) {
    return this.field.handler.valuesEqual(o, o1, this.field);
  }

  protected boolean matches(Object o) {
    return this.field.handler.hasValue(o, this.field);
  }
}
