package app.issue;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * A value of the stored state that reads and writes itself in a data stream; it may have no value.
 */
abstract class Persistable<T> {
  protected abstract void clearValue();

  protected abstract T getValue();

  protected abstract void setValue(T value);

  protected abstract void readValue(DataInput in);

  protected abstract void writeValue(DataOutput out);

  protected abstract Object getValue2Object();

  protected abstract Object getValueObject();
}
