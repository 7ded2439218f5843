package app.issue;

import java.util.List;

/**
 * Makes the value of a column over the given connections; null when the column has none there.
 */
abstract class ColumnValueFactory {
  public abstract ColumnValue build(List connections);
}
