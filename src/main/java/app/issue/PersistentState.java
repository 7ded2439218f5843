/*
 * Persists a model's request parameters through a snapshot serializer. readState loads the value
 * from a stream and writeState writes it out. Each clears the serializer afterwards, so the
 * serializer holds nothing between calls.
 */
package app.issue;

import java.io.DataInput;
import java.io.DataOutput;

public abstract class PersistentState<T extends ModelHolder> extends StepPersister<T> {
  /**
   * One serializer per instance, reused by every read and write.
   */
  private final StepPersister serializer = new IssueSnapshot();
  protected IssueRequestParams value;

  protected PersistentState() {}

  protected void reset() {
    value = null;
  }

  protected ModelHolder getHolder() {
    return (ModelHolder) getSource();
  }

  protected void readState(DataInput in) {
    serializer.read(in);
    value = (IssueRequestParams) serializer.getValue();
    serializer.clear();
  }

  @Override
  protected void setState(T value) {
    // Takes only the holder's model; getState hands back the source holder itself.
    this.value = value.model;
  }

  protected void writeState(DataOutput out) {
    // Writing requires a loaded value; after reset it is null.
    assert value != null;
    serializer.setValue(value);
    serializer.write(out);
    serializer.clear();
  }

  protected Object getState() {
    return getHolder();
  }
}
