/*
 * Writes a worklog record's common values to the reference, then its value's artifact when the
 * record has a value; null records are ignored.
 */
package app.issue;

final class IconValueSetter implements RecordValueSetter {
  @Override
  public void writeValue(Connection uiTrackerConnection, ValueRef ref, WorklogRecord worklogRecord) {
    if(worklogRecord == null) {
      return;
    }
    WorklogValues.writeCommon(worklogRecord, ref, uiTrackerConnection);
    FieldValue2 value = worklogRecord.getValue();
    if(value != null) {
      ref.set(value.getArtifact());
    }
  }
}
