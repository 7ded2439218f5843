package app.issue;

import java.util.Comparator;

/**
 * A handle to one item of the local store: an issue, a comment, a user, a field and so on. The id
 * is the item's number in the store; the item's values are read through its history.
 */
public interface Artifact {
  Artifact[] EMPTY_ARRAY = new Artifact[0];

  /**
   * Orders items by their ids; nulls go last.
   */
  Comparator ORDER = new Comparator() {
    public int compare(Object o1, Object o2) {
      if (o1 == o2)
        return 0;
      if (o1 == null)
        return 1;
      if (o2 == null)
        return -1;
      return Long.compare(((Artifact) o1).getId(), ((Artifact) o2).getId());
    }
  };

  /**
   * The condition that every item meets.
   */
  Expression ALL = Expression.EMPTY;

  long getId();

  /**
   * The item as a field value, for storing it as the value of another item's attribute.
   */
  FieldValue getFieldValue();

  ItemHistory getHistory();
}
