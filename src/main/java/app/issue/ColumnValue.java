package app.issue;

import javax.swing.Icon;

import org.almworks.util.Util;

/**
 * A value of an item-valued column: the item, its display name, sort key, id and icon.
 */
public class ColumnValue implements FieldValue2 {
  private final Artifact artifact;
  private final String name;
  private final SortKey sortKey;
  private final String id;
  private final Icon icon;

  public ColumnValue(Artifact artifact, String name, SortKey sortKey, String id, Icon icon) {
    this.artifact = artifact;
    this.name = name;
    this.sortKey = sortKey;
    this.id = id;
    this.icon = icon;
  }

  public Artifact getArtifact() {
    return artifact;
  }

  /**
   * The item that the value stands for, such as the issue that an issue-key value names.
   */
  public Artifact getHandle() {
    return artifact;
  }

  /**
   * The value's key: its id.
   */
  public String getKey() {
    return id;
  }

  public FieldValue getFieldValue() {
    return artifact == null ? null : artifact.getFieldValue();
  }

  public String getName() {
    return name;
  }

  public SortKey getSortKey() {
    return sortKey;
  }

  public String getId() {
    return id;
  }

  public Icon getIcon() {
    return icon;
  }

  /**
   * Same class, item, name, id and sort key. Subclasses add their own fields.
   */
  public boolean equalsItem(ColumnValue other) {
    if (this == other) return true;
    if (other == null || getClass() != other.getClass()) return false;
    return Util.equals(artifact, other.artifact) && Util.equals(name, other.name) && Util.equals(id, other.id)
      && Util.equals(sortKey, other.sortKey);
  }

  public boolean equals(Object o) {
    return o instanceof ColumnValue && equalsItem((ColumnValue) o);
  }

  public int hashCode() {
    return (artifact != null ? artifact.hashCode() : 0) * 31 + (id != null ? id.hashCode() : 0);
  }

  /**
   * By sort key, then by name. A missing sort key sorts first.
   */
  public int compareTo(FieldValue2 o) {
    SortKey k2 = o.getSortKey();
    int r;
    if (sortKey == null || k2 == null)
      r = sortKey == k2 ? 0 : (sortKey == null ? -1 : 1);
    else
      r = sortKey.compareTo(k2);
    return r != 0 ? r : Util.NN(name).compareTo(Util.NN(o.getName()));
  }

  public String toString() {
    return name;
  }
}
