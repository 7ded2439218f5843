/*
 * Orders worklog records with null before any record and treats two nulls as equal; two non-null
 * records are compared by their getField values through Artifact.ORDER. compare casts both
 * arguments to WorklogRecord.
 */
package app.issue;

import java.util.Comparator;

final class NullsFirstComparator implements Comparator {
  public int compareValues(WorklogRecord w1, WorklogRecord w2) {
    if (w1 == null)
      return w2 == null ? 0 : -1;
    else if (w2 == null)
      return 1;

    // both not null
    return Artifact.ORDER.compare(w1.getField(), w2.getField());
  }

  @Override
  public int compare(Object v1, Object v2) {
    return compareValues((WorklogRecord)v1, (WorklogRecord)v2);
  }
}
