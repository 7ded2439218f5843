/*
 * Gives each item a row number on its first add, in the order of adds, and maps its object id to
 * that row so later lookups find it; a lookup of an unknown id gives -1.
 */
package app.issue;

import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * Row numbers of items by object id: add appends a row, indexOf finds it, -1 when absent.
 */
public class ArtifactIndex {
  private final List items = Collections15.arrayList();
  private final Map rows = Collections15.hashMap();

  public int add(FieldValue item) {
    // An id already added returns its first row and keeps the first item: add A gives 0, add B
    // gives 1, A again gives 0, size stays 2.
    Integer row = (Integer) rows.get(item.getOid());
    if (row != null)
      return row;
    items.add(item);
    // The new item's row is its list position, so rows stay equal to list indexes.
    rows.put(item.getOid(), items.size() - 1);
    return items.size() - 1;
  }

  public int indexOfKey(long oid) {
    Integer row = (Integer) rows.get(oid);
    return row == null ? -1 : row;
  }

  public int indexOf(FieldValue item) {
    return indexOfKey(item.getOid());
  }

  public int indexOf(Artifact artifact) {
    return indexOf(artifact.getFieldValue());
  }

  public boolean containsKey(FieldValue item) {
    return indexOf(item) >= 0;
  }

  public int size() {
    return items.size();
  }

  public boolean isEmpty() {
    return items.isEmpty();
  }
}
