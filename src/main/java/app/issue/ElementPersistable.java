/*
 * Holds one value: writeState stores it as a tag followed by the value's own encoding, and
 * readState restores it by that tag. setState and snapshot set and return the value directly, and
 * reset clears it back to null.
 */
package app.issue;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * Persists one plain value: null, a String, an Integer, a Long or a Boolean, each written after a
 * tag byte that tells which.
 */
class ElementPersistable extends StepPersister<Object> {
  private Object value;

  ElementPersistable() {
  }

  ElementPersistable(Object value) {
    setValue(value);
  }

  protected void reset() {
    value = null;
  }

  protected void readState(DataInput in) {
    // The tag chooses the reader and must match writeState's numbering: 0 null, 1 String, 2
    // Integer, 3 Long, 4 Boolean. Any other tag fails as corrupt data.
    int tag = DataIo.readCompactInt(in);
    if (tag == 1)
      value = StringIo.readString(in);
    else if (tag == 2)
      value = Integer.valueOf(DataIo.readInt(in));
    else if (tag == 3)
      value = Long.valueOf(DataIo.readLong(in));
    else if (tag == 4)
      value = Boolean.valueOf(DataIo.readInt(in) != 0);
    else if (tag == 0)
      value = null;
    else
      throw new CorruptDataException("unknown element tag " + tag);
  }

  protected void writeState(DataOutput out) {
    if (value == null) {
      DataIo.writeCompactInt(out, 0);
    } else if (value instanceof String) {
      DataIo.writeCompactInt(out, 1);
      StringIo.writeString(out, (String) value);
    } else if (value instanceof Integer) {
      DataIo.writeCompactInt(out, 2);
      DataIo.writeInt(out, ((Integer) value).intValue());
    } else if (value instanceof Long) {
      DataIo.writeCompactInt(out, 3);
      DataIo.writeLong(out, ((Long) value).longValue());
    } else if (value instanceof Boolean) {
      DataIo.writeCompactInt(out, 4);
      // A Boolean is written as an int, 1 or 0; readState takes any nonzero int as true.
      DataIo.writeInt(out, ((Boolean) value).booleanValue() ? 1 : 0);
    } else {
      // Any other type, such as a Short, cannot be written and fails here.
      throw new IllegalArgumentException("cannot persist " + value.getClass());
    }
  }

  protected void setState(Object state) {
    value = state;
  }

  protected Object snapshot() {
    return value;
  }
}
