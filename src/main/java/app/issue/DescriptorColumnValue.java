package app.issue;

/**
 * The column value of a field descriptor: the field's values, read in a session context.
 */
class DescriptorColumnValue extends ColumnValue {
  final FieldContent content;
  final SessionContext context;

  DescriptorColumnValue(FieldContent content, SessionContext context) {
    super(content.getSource().getFieldValue(), content.getSource().getDisplayName(), null,
      content.getSource().getDisplayName(), null);
    this.content = content;
    this.context = context;
  }
}
