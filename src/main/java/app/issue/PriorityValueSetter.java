package app.issue;

final class PriorityValueSetter implements RecordValueSetter {
  @Override
  public void writeValue(Connection uiTrackerConnection, ValueRef ref, WorklogRecord worklogRecord) {
    if(worklogRecord == null) {
      return;
    }
    WorklogValues.writeCommon(worklogRecord, ref, uiTrackerConnection);
    // A negative duration leaves the value unset; zero is still formatted.
    final int durationSeconds = worklogRecord.getDurationSeconds();
    if(durationSeconds >= 0) {
      ref.set(DurationFormat.format(durationSeconds, true));
    }
  }
}
