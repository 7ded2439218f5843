package app.issue;

/**
 * Reads and writes the value of one field in the values that an editor edits.
 */
public interface EditTarget {
  FieldValue2 getValue(RequestModel source);

  void setValue(RequestModel consumer, FieldValue2 value);
}
