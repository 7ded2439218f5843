package app.issue;

/**
 * The value is the field id.
 */
final class FieldNameProvider extends FieldSetSource {
  @Override
  public String getValue(ConfiguredField field) {
    return field.getId();
  }
}
