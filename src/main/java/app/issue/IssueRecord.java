package app.issue;

import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * One row of values, read by typed key. The row holds values for the keys it was made with only.
 */
public class IssueRecord {
  private final KeyList keys;
  private final Map values = Collections15.hashMap();

  public IssueRecord(KeyList keys) {
    this.keys = keys;
  }

  public KeyList keys() {
    return keys;
  }

  public Object getValue(Object key) {
    return values.get(key);
  }

  public void put(TypedKey key, Object value) {
    for (Object k : keys)
      if (k.equals(key)) {
        values.put(key, value);
        return;
      }
    throw new IllegalArgumentException("no column " + key);
  }

  public String toString() {
    return values.toString();
  }
}
