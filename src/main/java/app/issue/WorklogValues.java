package app.issue;

/**
 * What every column of a work log record writes first: the record's own item, which a column with
 * a value of its own then replaces.
 */
class WorklogValues {
  static void writeCommon(WorklogRecord record, ValueRef ref, Connection connection) {
    ref.set(record.getField());
  }
}
