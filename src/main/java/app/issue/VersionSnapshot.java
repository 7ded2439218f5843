package app.issue;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * Persists the common part of a versioned item: its request params, parent id and version.
 * Subclasses add their own fields and build the item in snapshot.
 */
public abstract class VersionSnapshot<T extends BaseVersionedItem> extends StepPersister<T> {
  private final IssueSnapshot paramsStore = new IssueSnapshot();
  protected IssueRequestParams id;
  protected Long ownerId;
  protected long sequence;

  protected void reset() {
    id = null;
    ownerId = null;
    sequence = 0;
  }

  protected void readState(DataInput in) {
    paramsStore.read(in);
    id = (IssueRequestParams) paramsStore.getValue();
    paramsStore.clear();
    boolean hasOwner = DataIo.readFlag(in) != 0;
    ownerId = hasOwner ? Long.valueOf(DataIo.readLong(in)) : null;
    sequence = DataIo.readLong(in);
  }

  protected void writeState(DataOutput out) {
    paramsStore.setValue(id);
    paramsStore.write(out);
    paramsStore.clear();
    DataIo.writeFlag(out, ownerId == null ? 0 : 1);
    if (ownerId != null)
      DataIo.writeLong(out, ownerId.longValue());
    DataIo.writeLong(out, sequence);
  }

  protected void setState(T state) {
    id = state.getModel();
    ownerId = state.getParentId();
    sequence = state.getVersion();
  }
}
