/*
 * Holds a key array and a value array of equal, non-zero length, where index i pairs keys[i] with
 * values[i].
 */
package app.issue;

import java.util.Arrays;

import org.almworks.util.Collections15;

public class ParallelStringArray extends BaseMarker {
  private final String[] keys;
  private final String[] values;

  public ParallelStringArray(String[] keys, String[] values) {
    assert keys != null;
    assert values != null;
    assert keys.length > 0;
    // These preconditions are checked only when assertions are enabled.
    assert keys.length == values.length : Arrays.asList(keys) + " " + Arrays.asList(values);
    this.keys = (String[]) Collections15.arrayCopy(keys);
    this.values = (String[]) Collections15.arrayCopy(values);
  }

  public int getCount() {
    return values.length;
  }

  public String getKey(int index) {
    // Valid indexes run from 0 to getCount() - 1, counted on the values array.
    assert 0 <= index && index < getCount() : index;
    return keys[index];
  }

  public String getValue(int index) {
    assert 0 <= index && index < getCount() : index;
    return values[index];
  }
}
