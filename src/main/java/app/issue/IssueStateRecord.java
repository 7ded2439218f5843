package app.issue;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * Stores one CommentData as id, key, name and type, written and read in the same order; reordering
 * breaks records already stored.
 */
class IssueStateRecord extends StateRecord<CommentData> {
  private final FieldSerializer<Integer> idField = new FieldSerializer<Integer>();
  private final ListSerializer<String> keyField = new ListSerializer<String>();
  private final ListSerializer<String> nameField = new ListSerializer<String>();
  private final ListSerializer<String> typeField = new ListSerializer<String>();

  private CommentData value;

  protected void clearValue() {
    value = null;
  }

  protected CommentData getValue() {
    return value;
  }

  /**
   * Snapshot and value are the same object; no copy is made here.
   */
  protected CommentData getSnapshot() {
    return value;
  }

  protected void readFrom(DataInput data) {
    idField.read(data);
    keyField.read(data);
    nameField.read(data);
    typeField.read(data);
    value = new CommentData(
      idField.get(),
      keyField.get(),
      nameField.get(),
      typeField.get()
    );
  }

  @Override
  protected void setValue(CommentData newValue) {
    value = newValue;
  }

  /**
   * A null value writes nothing at all, so no record reaches the stream; the assertion reports it
   * when assertions are on.
   */
  protected void writeTo(DataOutput data) {
    assert value != null : this;
    if (value == null)
      return;
    idField.set(value.getId());
    keyField.set(value.getKey());
    nameField.set(value.getName());
    typeField.set(value.getType());
    idField.write(data);
    keyField.write(data);
    nameField.write(data);
    typeField.write(data);
  }

  @Override
  protected Object getStateValue() {
    return getSnapshot();
  }

  protected Object getSnapshotValue() {
    return getValue();
  }
}
