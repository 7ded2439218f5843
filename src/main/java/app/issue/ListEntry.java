package app.issue;

/**
 * One value read from a stored values list.
 */
public final class ListEntry {
  private final ColumnValue value;

  public ListEntry(ColumnValue value) {
    this.value = value;
  }

  public ColumnValue getValue() {
    return value;
  }
}
