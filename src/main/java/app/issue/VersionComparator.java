/*
 * Orders versions by sort key. When one key's first element is 1 and the other's is 2, twoFirst
 * decides which of those two groups comes first.
 */
package app.issue;

import java.util.Comparator;

class VersionComparator implements Comparator {
  private final boolean twoFirst;

  public VersionComparator(boolean twoFirst) {
    this.twoFirst = twoFirst;
  }

  public int compareValues(FieldValue2 v1, FieldValue2 v2) {
    // The no-version id skips sort keys and uses the values' own ordering.
    if ("_no_version_".equals(v1.getId()) || "_no_version_".equals(v2.getId()))
      return v1.compareTo(v2);
    SortKey sort1 = v1.getSortKey();
    SortKey sort2 = v2.getSortKey();
    if (sort1.size() >= 2 && sort2.size() >= 2) {
      long major1 = sort1.get(0);
      long major2 = sort2.get(0);
      // With twoFirst true, keys (2,5) and (1,3) give -1; with twoFirst false, they give 1.
      if (major1 == 2 && major2 == 1 || major1 == 1 && major2 == 2)
        return twoFirst == (major1 == 2) ? -1 : 1;
      else
        return sort1.compareTo(sort2);
    } else
      return sort1.compareTo(sort2);
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareValues((FieldValue2) o1, (FieldValue2) o2);
  }
}
