/*
 * Versioned snapshot that keeps a filter's field values and an enabled flag alongside the base
 * snapshot state, reading and writing them in a fixed binary order.
 */
package app.issue;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class SavedFilterState extends VersionSnapshot<FixedRemainingTime> {
  private FieldValues filterState;
  private boolean enabled;

  protected void reset() {
    this.filterState = null;
    this.enabled = false;
    super.reset();
  }

  protected void readState(DataInput input) {
    try {
      // Reads must follow writeState's order exactly: the flag, then the fields, then the base
      // state.
      enabled = input.readBoolean();
      filterState = SyncUtil.readFields(input);
      super.readState(input);
    } catch (IOException e) {
      // rethrow throws the IOException itself; the throw keyword here only tells the compiler that
      // this branch ends.
      throw rethrow(e);
    }
  }

  protected void setState(FixedRemainingTime representation) {
    // The enabled flag is taken from the representation's isRelative value.
    enabled = representation.isRelative();
    filterState = representation.getTarget();
    super.setState(representation);
  }

  protected void writeState(DataOutput output) {
    try {
      output.writeBoolean(enabled);
      SyncUtil.writeFields(output, filterState);
      super.writeState(output);
    } catch (IOException e) {
      throw rethrow(e);
    }
  }

  protected FixedRemainingTime createSnapshot() {
    FieldValues values = this.filterState;
    WorklogKeys filter = null;
    // The field values are copied into a new WorklogKeys, so the snapshot and this state don't
    // share one container. With no values, the snapshot gets null.
    if (values != null) {
      filter = new WorklogKeys();
      filter.putAll(values);
    }
    return new FixedRemainingTime(id, ownerId, filter, enabled, sequence);
  }

  protected Object snapshot() {
    return createSnapshot();
  }

  // passes the checked exception on unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
