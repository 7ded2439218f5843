/*
 * Orders WorklogRecord objects by duration in seconds, shorter first, for raw-typed sorting;
 * arguments of other types fail with ClassCastException.
 */
package app.issue;

import java.util.Comparator;

final class WorklogDurationComparator implements Comparator {
  /**
   * Orders worklog records by duration in seconds.
   */
  public int compareByKey(WorklogRecord r1, WorklogRecord r2) {
    return Integer.compare(r1.getDurationSeconds(), r2.getDurationSeconds());
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareByKey((WorklogRecord) o1, (WorklogRecord) o2);
  }
}
