package app.issue;

import java.util.Comparator;

/**
 * Orders comments by their index, in the merger's comment attributes; comments without an index
 * go last.
 */
class CommentOrderComparator implements Comparator {
  final CommentMerger owner;

  CommentOrderComparator(CommentMerger owner) {
    this.owner = owner;
  }

  public int compare(Object o1, Object o2) {
    Integer i1 = (Integer) owner.owner.index.getValue((Artifact) o1);
    Integer i2 = (Integer) owner.owner.index.getValue((Artifact) o2);
    if (i1 == null)
      return i2 == null ? 0 : 1;
    if (i2 == null)
      return -1;
    return i1.compareTo(i2);
  }
}
