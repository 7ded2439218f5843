package app.issue;

/**
 * How a column's width follows the table; DEFAULT keeps the width that the column was given.
 */
public final class ColumnPolicy {
  public static final ColumnPolicy DEFAULT = new ColumnPolicy();
}
