/*
 * Maps each configured field to its id string.
 */
package app.issue;

final class FieldNameProvider extends FieldSetSource<ConfiguredField, String> {
  @Override
  public String convert(ConfiguredField field) {
    return field.getId();
  }
}
