package app.issue;

/**
 * Looks up the field renderer by the issue's value id.
 */
class FieldValueProvider extends FieldSetSource<IssueItem, Object> {
  final ConfiguredField field;

  FieldValueProvider(ConfiguredField field) {
    this.field = field;
  }

  @Override
  public Object convert(IssueItem issue) {
    return this.field.renderer.get(issue.getValueId());
  }
}
