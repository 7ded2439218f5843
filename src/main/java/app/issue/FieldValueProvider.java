/*
 * Reads a field's value for an issue handle through the field's renderer.
 */
package app.issue;

class FieldValueProvider extends FieldSetSource<ObservableHandle, Object> {
  final ConfiguredField field;

  FieldValueProvider(ConfiguredField field) {
    this.field = field;
  }

  @Override
  public Object convert(ObservableHandle issue) {
    return this.field.renderer.getValue(issue);
  }
}
