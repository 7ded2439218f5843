/*
 * Stores a multimap, kept as an AuthToken, by handing each key and each value to the two step
 * persisters. Those persisters serve as one-value buffers: a value is set and written, or read and
 * taken, and the persister is then cleared. readState builds a new map from the input, writeState
 * writes the held one, and setState and snapshot pass the state in and out.
 */
package app.issue;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.Iterator;
import java.util.List;

/**
 * Persists keys that each hold several values: the number of keys, then per key the key, the
 * number of its values and the values, each through its persister.
 */
class MultiMapPersistable extends StepPersister<AuthToken> {
  private final StepPersister keys;
  private final StepPersister values;
  private AuthToken map;

  private MultiMapPersistable(StepPersister keys, StepPersister values) {
    this.keys = keys;
    this.values = values;
  }

  static MultiMapPersistable create(StepPersister keys, StepPersister values) {
    return new MultiMapPersistable(keys, values);
  }

  protected void reset() {
    map = null;
  }

  protected void readState(DataInput in) {
    // A new map for each read keeps entries from an earlier state out of the result.
    map = AuthToken.create();
    int count = DataIo.readCompactInt(in);
    for (int i = 0; i < count; i++) {
      keys.read(in);
      Object key = keys.getValue();
      keys.clear();
      // A key written with zero values never reaches map.add, so it is read back as absent rather
      // than as an empty entry.
      int n = DataIo.readCompactInt(in);
      for (int j = 0; j < n; j++) {
        values.read(in);
        map.add(key, values.getValue());
        values.clear();
      }
    }
  }

  protected void writeState(DataOutput out) {
    // A null map is written as a zero key count, so reading it back gives an empty map, not null.
    AuthToken written = map == null ? AuthToken.create() : map;
    DataIo.writeCompactInt(out, written.keySet().size());
    for (Iterator i = written.keySet().iterator(); i.hasNext();) {
      Object key = i.next();
      keys.setValue(key);
      keys.write(out);
      keys.clear();
      List all = written.getAll(key);
      DataIo.writeCompactInt(out, all.size());
      for (Iterator j = all.iterator(); j.hasNext();) {
        values.setValue(j.next());
        values.write(out);
        values.clear();
      }
    }
  }

  protected void setState(AuthToken state) {
    map = AuthToken.copyOf(state);
  }

  protected Object snapshot() {
    return map == null ? null : AuthToken.copyOf(map);
  }
}
