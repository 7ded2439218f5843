package app.issue;

/**
 * How an uploaded work log entry treats the issue's remaining estimate, as the record keeps it
 * (see WorklogUploader): NULL_ID retains it, INVALID_ID adjusts it by the time logged, and a
 * number of milliseconds sets it anew.
 */
class WorklogModes {
  /**
   * Entries logged together with a new estimate keep it; the last of them carries the new one.
   */
  static final Long NEW_ESTIMATE = BaseVersionedItem.NULL_ID;
  static final Long AUTO_ESTIMATE = BaseVersionedItem.INVALID_ID;

  private WorklogModes() {
  }
}
