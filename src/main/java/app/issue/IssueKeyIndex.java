/*
 * Holds a set of issue keys and a lock-guarded multi-valued store mapping string keys to integers,
 * which are the sort orders of the added categories.
 */
package app.issue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class IssueKeyIndex {
  final ValueHolder keys = new ValueHolder();
  final AuthToken store = AuthToken.create();

  public Set getKeys() {
    return keys.getValues();
  }

  public boolean addKeys(Collection list) {
    return keys.setValuesIfChanged(list);
  }

  /**
   * Replaces both parts with index's contents; the store is locked own-then-other while it is
   * cleared and refilled.
   */
  public void mergeFrom(IssueKeyIndex index) {
    keys.setValuesIfChanged(index.getKeys());
    synchronized(store) {
      synchronized(index.store) {
        store.clear();
        store.addAll(index.store);
      }
    }
  }

  /**
   * Stores each Category's sort order under key, skipping pairs already present; returns true if
   * at least one was new.
   */
  public boolean addValues(String key, List values) {
    boolean added = false;
    synchronized(store) {
      for (Iterator iterator = values.iterator(); iterator.hasNext();) {
        Category number = (Category) iterator.next();
        Integer obj = number.getSortOrder();
        if (!store.contains(key, obj)) {
          store.add(key, obj);
          added = true;
        }
      }
    }
    return added;
  }

  /**
   * Null when key was never stored, otherwise whether index is stored under it.
   */
  public Boolean lookup(int index, String key) {
    synchronized (store) {
      Boolean entries;
      if (!store.containsKey(key)) return null;
      else {
        entries = store.contains(key, index);
        return entries;
      }
    }
  }
}
