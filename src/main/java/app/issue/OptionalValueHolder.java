package app.issue;

import java.io.DataInput;
import java.io.DataOutput;

class OptionalValueHolder extends ValueHolderBase {
  /**
   * Null means no value.
   */
  private IntKeySet value;

  protected void clearValue() {
    value = null;
  }

  protected IntKeySet getValue() {
    return value;
  }

  protected IntKeySet copyValue() {
    return value == null ? null : IntKeySet.copy(value);
  }

  protected void readValue(DataInput in) {
    try {
      // Format: a presence boolean, followed by the set only when it is present. This must stay in
      // step with writeValue.
      value = in.readBoolean() ? IntKeySet.read(in) : null;
    } catch (Throwable e) {
      // Any failure, checked ones included, leaves unchanged even though this method declares no
      // exceptions.
      throw rethrow(e);
    }
  }

  @Override
  protected void setValue(IntKeySet value) {
    this.value = value == null ? null : IntKeySet.copy(value);
  }

  protected void writeValue(DataOutput out) {
    try {
      out.writeBoolean(value != null);
      if (value != null)
        IntKeySet.write(out, value);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  @Override
  protected Object getSnapshot() {
    return copyValue();
  }

  protected Object getRawValue() {
    return getValue();
  }

  // rethrows any throwable, checked ones included, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
