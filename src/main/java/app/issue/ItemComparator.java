package app.issue;

import java.util.Comparator;

class ItemComparator implements Comparator {
  public int compareItems(ArtifactLink l1, ArtifactLink l2) {
    // The same instance compares equal; otherwise items are ordered by getNumber.
    if (l1 == l2)
      return 0;
    return Integer.compare(l1.getNumber(), l2.getNumber());
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareItems((ArtifactLink) o1, (ArtifactLink) o2);
  }
}
