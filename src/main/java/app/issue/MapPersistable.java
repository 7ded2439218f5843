/*
 * Serializes a map as a compact-int entry count followed by alternating key and value records,
 * each handled by its own step persister. Reading and writing reuse those two persisters for every
 * entry and clear each one after use. The map held in the field is shared by readState,
 * writeState, setState and snapshot.
 */
package app.issue;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.Iterator;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * Persists a map as its size followed by its entries, each key and value through its own
 * persister.
 */
class MapPersistable extends StepPersister<Map> {
  private final StepPersister keys;
  private final StepPersister values;
  private Map map;

  MapPersistable(StepPersister keys, StepPersister values) {
    this.keys = keys;
    this.values = values;
  }

  static MapPersistable create(StepPersister keys, StepPersister values) {
    return new MapPersistable(keys, values);
  }

  protected void reset() {
    map = null;
  }

  protected void readState(DataInput in) {
    int count = DataIo.readCompactInt(in);
    // A count of zero still leaves an empty map here, not null.
    map = Collections15.hashMap();
    for (int i = 0; i < count; i++) {
      keys.read(in);
      Object key = keys.getValue();
      keys.clear();
      values.read(in);
      map.put(key, values.getValue());
      values.clear();
    }
  }

  protected void writeState(DataOutput out) {
    // A null map is written as count zero with no entries, so reading it back yields an empty map.
    Map written = map == null ? Collections15.hashMap() : map;
    DataIo.writeCompactInt(out, written.size());
    for (Iterator i = written.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      keys.setValue(e.getKey());
      keys.write(out);
      keys.clear();
      values.setValue(e.getValue());
      values.write(out);
      values.clear();
    }
  }

  protected void setState(Map state) {
    map = state == null ? null : Collections15.hashMap(state);
  }

  protected Object snapshot() {
    return map == null ? null : Collections15.hashMap(map);
  }
}
