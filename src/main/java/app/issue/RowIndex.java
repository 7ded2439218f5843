package app.issue;

import java.util.Arrays;

/**
 * For each issue row, the ids of the links that touch it. Rows grow with ensureSize; an id is held
 * once per row.
 */
class RowIndex {
  private static final int[] NONE = new int[0];
  private IntSet[] rows = new IntSet[0];

  public void ensureSize(int size) {
    if (rows.length < size)
      rows = Arrays.copyOf(rows, size);
  }

  public void addLink(int row, int id) {
    if (rows[row] == null)
      rows[row] = new IntSet(2);
    rows[row].add(id);
  }

  public void removeLink(int row, int id) {
    if (row < rows.length && rows[row] != null)
      rows[row].remove(id);
  }

  /**
   * A copy; a row out of range or without links gives an empty array.
   */
  public int[] getIds(int row) {
    if (row < 0 || row >= rows.length || rows[row] == null)
      return NONE;
    IntSet set = rows[row];
    int[] ids = new int[set.size()];
    for (int i = 0; i < ids.length; i++)
      ids[i] = set.get(i);
    return ids;
  }
}
