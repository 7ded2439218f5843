package app.issue;

/**
 * Writes one column's value of a work log record into a value reference.
 */
interface RecordValueSetter {
  void writeValue(Connection connection, ValueRef ref, WorklogRecord worklogRecord);
}
