/*
 * Orders revisions by number, with negative numbers handled apart and equal numbers ordered by
 * created date.
 */
package app.issue;

import java.util.Comparator;

final class RevisionNumberComparator implements Comparator {
  private final Comparator keyComparator = CollectionUtil.comparator(false);

  public int compareIssues(final Revision a, final Revision b) {
    int an = a.number;
    int bn = b.number;
    // A negative number sorts after a positive one; two negatives give bn minus an, so -2 against
    // -5 returns -3 and -2 comes first.
    if (an < 0) return bn > 0 ? 1 : -an - -bn;
    if (bn < 0) return -1;
    int diff = an - bn;
    if (diff != 0) return diff;
    // Only reached when the numbers are equal; the created dates then decide.
    return keyComparator.compare(a.createdDate, b.createdDate);
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareIssues((Revision) o1, (Revision) o2);
  }
}
