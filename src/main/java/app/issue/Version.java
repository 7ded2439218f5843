package app.issue;

/**
 * A version of a project as a list value: its name, its id and the key it sorts by. A version
 * made from a name alone sorts by that name.
 */
public class Version extends ColumnValue {
  public Version(String name) {
    this(name, name, SortKey.of(name));
  }

  public Version(String name, String id, SortKey sortKey) {
    super(null, name, sortKey, id, null);
  }
}
