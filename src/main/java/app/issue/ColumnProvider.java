package app.issue;

/**
 * Makes a column from a list of names, such as a connection's column for the chosen keys.
 */
public interface ColumnProvider {
  /**
   * Null when the provider has no column for the names.
   */
  ColumnDescriptor createColumn(String[] names);
}
