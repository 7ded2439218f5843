package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.almworks.util.Collections15;

class ValueHolder {
  private Set values;

  /**
   * Empty collections are stored as null; values compare as sets by size and containment. Stores
   * an unmodifiable, insertion-ordered copy and returns whether it changed.
   */
  public synchronized boolean setValuesIfChanged(Collection newValues) {
    if(newValues != null && newValues.size() == 0)
      newValues = null;
    Set oldValues = values;
    boolean changed;
    if(newValues == null)
      changed = oldValues != null;
    else if(oldValues == null)
      changed = true;
    else
      changed = newValues.size() != oldValues.size() || !newValues.containsAll(oldValues);
    if(changed) {
      if(newValues == null)
        values = null;
      else {
        values = Collections.unmodifiableSet(Collections15.linkedHashSet(newValues));
      }
    }
    return changed;
  }

  public synchronized Set getValues() {
    return values;
  }
}
