package app.issue;

/**
 * How a column shows the values of a field: one value, or a list of them.
 */
public enum ColumnMode {
  DEFAULT,
  LIST
}
