package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

/**
 * Rows of values with a fixed list of key columns; rows are numbered from 0 in the order they were
 * put.
 */
public class ValueTable {
  private final KeyList keys;
  private final List rows = Collections15.arrayList();

  public ValueTable(KeyList keys) {
    this.keys = keys;
  }

  public KeyList getKeys() {
    return keys;
  }

  public KeyList getFieldKeys() {
    return keys;
  }

  public int size() {
    return rows.size();
  }

  public Object get(int row, TypedKey key) {
    return ((Map) rows.get(row)).get(key);
  }

  public void set(int row, TypedKey key, Object value) {
    ((Map) rows.get(row)).put(key, value);
  }

  /**
   * Replaces the row, or appends it when row is the next number.
   */
  public void put(int row, IssueRecord record) {
    Map values = Collections15.hashMap();
    for (Iterator it = keys.iterator(); it.hasNext();) {
      TypedKey key = (TypedKey) it.next();
      values.put(key, record.getValue(key));
    }
    if (row == rows.size())
      rows.add(values);
    else
      rows.set(row, values);
  }

  /**
   * The first row whose value under key equals value, or -1.
   */
  public int find(TypedKey key, Object value) {
    for (int i = 0; i < rows.size(); i++)
      if (Util.equals(((Map) rows.get(i)).get(key), value))
        return i;
    return -1;
  }

  /**
   * Appends an empty row and gives its number.
   */
  public int nextIndex() {
    rows.add(Collections15.hashMap());
    return rows.size() - 1;
  }

  /**
   * The row as a record, or null when there is no such row.
   */
  public IssueRecord getItem(int row) {
    if (row < 0 || row >= rows.size())
      return null;
    IssueRecord record = new IssueRecord(keys);
    copyTo(row, record, keys);
    return record;
  }

  public void copyTo(int row, IssueRecord into, KeyList columns) {
    Map values = (Map) rows.get(row);
    for (Iterator it = columns.iterator(); it.hasNext();) {
      TypedKey key = (TypedKey) it.next();
      into.put(key, values.get(key));
    }
  }
}
