package app.issue;

import java.util.Comparator;

/**
 * Orders the links of a tree by the id of their issue; links whose issue is known only by its key
 * come first, by key.
 */
class IdComparator implements Comparator {
  public int compare(Object o1, Object o2) {
    ItemDescriptor d1 = (ItemDescriptor) o1;
    ItemDescriptor d2 = (ItemDescriptor) o2;
    if (d1.getId() != d2.getId())
      return d1.getId() < d2.getId() ? -1 : 1;
    return String.valueOf(d1.getKey()).compareTo(String.valueOf(d2.getKey()));
  }
}
