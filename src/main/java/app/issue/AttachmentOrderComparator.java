/*
 * Raw Comparator that orders attachments by their sort order, using CompareUtil; an argument that
 * is not an Attachment2 fails the cast.
 */
package app.issue;

import java.util.Comparator;

final class AttachmentOrderComparator implements Comparator {
  public int compareByKey(Attachment2 o1, Attachment2 o2) {
    return CompareUtil.compareValues(o1.getSortOrder(), o2.getSortOrder());
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareByKey(((Attachment2) o1), (Attachment2) o2);
  }
}
