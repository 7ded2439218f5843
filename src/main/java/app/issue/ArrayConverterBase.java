package app.issue;

import java.util.List;

/**
 * Converts a list-valued field between the FieldValue[] that its bindings hold and the list of
 * objects that the views and editors work with.
 */
public abstract class ArrayConverterBase {
  private final FieldType fieldType;

  protected ArrayConverterBase(FieldType fieldType) {
    this.fieldType = fieldType;
  }

  /**
   * The list read from the issue's bindings of the field.
   */
  protected abstract Object convert(IssueFields2 fields, Bindings bindings);

  /**
   * The FieldValue[] to store for the list.
   */
  protected abstract Object write(ValueContext context, List values);
}
