package app.issue;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Reads and writes one kind of stored value. A persister is reused: setValue then write stores a
 * value, read then getValue builds one back, and clear forgets both.
 */
public abstract class StepPersister<T> {
  private T source;

  public void read(DataInput in) {
    reset();
    readState(in);
  }

  /**
   * Like read, but a stream that fails or ends early is reported as the IOException it gave.
   */
  public void restore(DataInput in) throws IOException {
    try {
      read(in);
    } catch (CorruptDataException e) {
      if (e.getCause() instanceof IOException)
        throw (IOException) e.getCause();
      throw e;
    }
  }

  public void write(DataOutput out) {
    writeState(out);
  }

  public Object getValue() {
    return snapshot();
  }

  public void setValue(T value) {
    source = value;
    setState(value);
  }

  public void clear() {
    source = null;
    reset();
  }

  /**
   * The value last given to setValue, until clear.
   */
  protected T getSource() {
    return source;
  }

  protected abstract void reset();

  protected abstract void readState(DataInput in);

  protected abstract void writeState(DataOutput out);

  protected abstract void setState(T state);

  protected abstract Object snapshot();
}
