/*
 * Orders WorklogRecord objects by their values using FieldValue2.NAME_ORDER; compare casts both
 * arguments, so any other type throws ClassCastException.
 */
package app.issue;

import java.util.Comparator;

final class IssueNameComparator implements Comparator {
  public int compareByName(WorklogRecord item1, WorklogRecord item2) {
    return FieldValue2.NAME_ORDER.compare(item1.getValue(), item2.getValue());
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareByName((WorklogRecord)o1, (WorklogRecord)o2);
  }
}
