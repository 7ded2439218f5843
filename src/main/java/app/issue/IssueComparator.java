/*
 * Orders worklog records by their issue keys using FieldValue2.ORDER; the untyped compare casts
 * both arguments to WorklogRecord.
 */
package app.issue;

import java.util.Comparator;

final class IssueComparator implements Comparator {
  public int compareIssues(WorklogRecord r1, WorklogRecord r2) {
    FieldValue2 key1 = r1.getIssue();
    FieldValue2 key2 = r2.getIssue();
    return FieldValue2.ORDER.compare(key1, key2);
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareIssues((WorklogRecord) o1, (WorklogRecord) o2);
  }
}
