/*
 * Persists one CommentData as four ElementPersistable fields, read and written in a fixed order:
 * id, text, role level, level. readState builds a new record from the four values read. writeState
 * copies the record's getters into the fields before writing them. Both sides must keep the same
 * order, or values land in the wrong fields.
 */
package app.issue;

import java.io.DataInput;
import java.io.DataOutput;

class IssueStateRecord extends StepPersister<CommentData> {
  private final ElementPersistable idField = new ElementPersistable();
  private final ElementPersistable keyField = new ElementPersistable();
  private final ElementPersistable nameField = new ElementPersistable();
  private final ElementPersistable typeField = new ElementPersistable();

  private CommentData value;

  protected void reset() {
    value = null;
  }

  protected CommentData getRecord() {
    return value;
  }

  protected CommentData getSnapshot() {
    return value;
  }

  protected void readState(DataInput data) {
    idField.read(data);
    keyField.read(data);
    nameField.read(data);
    typeField.read(data);
    // The first value must read back as an Integer; otherwise the cast throws ClassCastException.
    value = new CommentData(
      (Integer) idField.getValue(),
      (String) keyField.getValue(),
      (String) nameField.getValue(),
      (String) typeField.getValue()
    );
  }

  @Override
  protected void setState(CommentData newValue) {
    value = newValue;
  }

  protected void writeState(DataOutput data) {
    // With assertions disabled, a missing record writes none of the four fields to the stream.
    assert value != null : this;
    if (value == null)
      return;
    idField.setValue(value.getId());
    keyField.setValue(value.getText());
    nameField.setValue(value.getRoleLevel());
    typeField.setValue(value.getLevel());
    idField.write(data);
    keyField.write(data);
    nameField.write(data);
    typeField.write(data);
  }

  @Override
  protected Object snapshot() {
    // The snapshot is the live record itself, the same object that getRecord returns.
    return getSnapshot();
  }

  protected Object getSnapshotValue() {
    return getRecord();
  }
}
