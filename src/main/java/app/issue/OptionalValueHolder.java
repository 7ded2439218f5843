package app.issue;

import java.io.DataInput;
import java.io.DataOutput;

class OptionalValueHolder extends StepPersister<IntKeySet> {
  /**
   * Null means no value.
   */
  private IntKeySet value;

  protected void reset() {
    value = null;
  }

  protected IntKeySet currentValue() {
    return value;
  }

  protected IntKeySet copyValue() {
    return value == null ? null : IntKeySet.copy(value);
  }

  protected void readState(DataInput in) {
    try {
      // Format: a presence boolean, followed by the set only when it is present. This must stay in
      // step with writeState.
      value = in.readBoolean() ? IntKeySet.read(in) : null;
    } catch (Throwable e) {
      // Any failure, checked ones included, leaves unchanged even though this method declares no
      // exceptions.
      throw rethrow(e);
    }
  }

  @Override
  protected void setState(IntKeySet value) {
    this.value = value == null ? null : IntKeySet.copy(value);
  }

  protected void writeState(DataOutput out) {
    try {
      out.writeBoolean(value != null);
      if (value != null)
        IntKeySet.write(out, value);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  @Override
  protected Object snapshot() {
    return copyValue();
  }

  protected Object getRawValue() {
    return currentValue();
  }

  // rethrows any throwable, checked ones included, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
