/*
 * Orders worklog records by ascending timestamp through Long.compare, which cannot overflow as a
 * subtraction could; the untyped compare casts to WorklogRecord.
 */
package app.issue;

import java.util.Comparator;

final class LongValueComparator implements Comparator {
  public int compareLongs(WorklogRecord r1, WorklogRecord r2) {
    long ts1 = r1.getTimestamp();
    long ts2 = r2.getTimestamp();
    return Long.compare(ts1, ts2);
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareLongs((WorklogRecord) o1, (WorklogRecord) o2);
  }
}
