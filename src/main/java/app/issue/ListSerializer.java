/*
 * Writes a compact int count and then each element through one element persister that is reused
 * for every element. Reading rebuilds the list in the same order. The no-argument constructor uses
 * an ElementPersistable for the elements.
 */
package app.issue;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * Persists a list as its size followed by the values: plain values, such as strings, or each
 * through the given element persister.
 */
class ListSerializer<T> extends StepPersister<List<T>> {
  private final StepPersister element;
  private List<T> values;

  ListSerializer() {
    this(new ElementPersistable());
  }

  ListSerializer(StepPersister element) {
    this.element = element;
  }

  protected void reset() {
    values = null;
  }

  /**
   * The result is a list even when the count is zero, so a completed read never leaves values
   * null.
   */
  protected void readState(DataInput in) {
    int count = DataIo.readCompactInt(in);
    values = Collections15.arrayList();
    for (int i = 0; i < count; i++) {
      element.read(in);
      values.add((T) element.getValue());
      // Clearing after each element stops one element's state from carrying over into the next
      // read.
      element.clear();
    }
  }

  protected void writeState(DataOutput out) {
    // A null list is written as a count of zero, so it reads back as an empty list rather than
    // null.
    List written = values == null ? Collections15.arrayList() : values;
    DataIo.writeCompactInt(out, written.size());
    for (Iterator i = written.iterator(); i.hasNext();) {
      element.setValue(i.next());
      element.write(out);
      element.clear();
    }
  }

  protected void setState(List<T> state) {
    values = state == null ? null : Collections15.arrayList(state);
  }

  protected Object snapshot() {
    return values == null ? null : Collections15.arrayList(values);
  }
}
