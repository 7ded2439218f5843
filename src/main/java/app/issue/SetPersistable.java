/*
 * Keeps one set between reads and writes and runs every element, in turn, through a single element
 * persister. A null set is written as zero elements, so it reads back as an empty set, not null.
 */
package app.issue;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.almworks.util.Collections15;

/**
 * Persists a set as its size followed by its elements, each through the element persister. Read
 * back, it keeps the written order.
 */
class SetPersistable extends StepPersister<Collection> {
  private final StepPersister element;
  private Set values;

  private SetPersistable(StepPersister element) {
    this.element = element;
  }

  static SetPersistable create(StepPersister element) {
    return new SetPersistable(element);
  }

  protected void reset() {
    values = null;
  }

  protected void readState(DataInput in) {
    int count = DataIo.readCompactInt(in);
    values = Collections15.linkedHashSet();
    for (int i = 0; i < count; i++) {
      element.read(in);
      values.add(element.getValue());
      // The one element persister is shared by all elements, so it is cleared before the next
      // element is read into it.
      element.clear();
    }
  }

  protected void writeState(DataOutput out) {
    // Null and an empty set write the same bytes: a count of 0.
    Collection written = values == null ? Collections15.emptySet() : values;
    DataIo.writeCompactInt(out, written.size());
    for (Iterator i = written.iterator(); i.hasNext();) {
      element.setValue(i.next());
      element.write(out);
      element.clear();
    }
  }

  protected void setState(Collection state) {
    values = state == null ? null : Collections15.linkedHashSet(state);
  }

  protected Object snapshot() {
    return values == null ? null : Collections15.linkedHashSet(values);
  }
}
