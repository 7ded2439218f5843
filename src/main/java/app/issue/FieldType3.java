package app.issue;

/**
 * Turns an item into the value shown for it: its name, sort key, id and icon.
 */
public interface FieldType3 {
  ColumnValue createValue(FieldValue value, RenderContext context);
}
