/*
 * Persists a Counter by storing its count as a compact int ahead of the state the superclass
 * keeps, in both reading and writing.
 */
package app.issue;

import java.io.DataInput;
import java.io.DataOutput;

public class SerializedCounter extends PersistentState<Counter> {
  private int position;

  @Override
  protected void reset() {
    // -1 marks the count as unset; createState and writeState assert that it has been set again.
    position = -1;
    super.reset();
  }

  protected Counter createState() {
    assert position >= 0;
    assert value != null;
    return new Counter(position, value);
  }

  @Override
  protected void readState(DataInput s) {
    position = DataIo.readCompactInt(s);
    super.readState(s);
  }

  @Override
  protected void setState(Counter state) {
    position = state.count;
    super.setState(state);
  }

  @Override
  protected void writeState(DataOutput s) {
    assert position >= 0;
    DataIo.writeCompactInt(s, position);
    super.writeState(s);
  }

  @Override
  protected Object snapshot() {
    return createState();
  }
}
