package app.issue;

/**
 * The columns that a column part makes, as one column of the table and as the field of the issue
 * field set that keeps their values.
 */
class ColumnGroup extends HistoryBuilder implements ColumnDescriptor {
  final ColumnBuilderPart part;
  final Object config;

  ColumnGroup(ColumnBuilderPart part, Object config) {
    super(String.valueOf(part.request.field.getKey2().getId()), ((FieldType) part.request.field.getKey2()).getName());
    this.part = part;
    this.config = config;
  }
}
