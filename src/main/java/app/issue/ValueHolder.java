package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.function.Supplier;

import org.almworks.util.Collections15;

class ValueHolder {
  private Set values;
  /**
   * A single value that the holder may keep instead, and the one it started with.
   */
  private Object initial;
  private Object value;

  /**
   * A holder of the single value.
   */
  public static ValueHolder of(Object value) {
    ValueHolder holder = new ValueHolder();
    holder.initial = value;
    holder.value = value;
    return holder;
  }

  /**
   * Back to the value the holder started with.
   */
  public synchronized void reset() {
    value = initial;
  }

  public synchronized Object get() {
    return value;
  }

  /**
   * Takes the supplied value only while the holder still has the expected one; returns whether it
   * did.
   */
  public synchronized boolean set(Object expected, Supplier supplier) {
    if (value != expected)
      return false;
    value = supplier.get();
    return true;
  }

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
