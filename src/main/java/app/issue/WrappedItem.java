package app.issue;

import org.almworks.util.Util;

/**
 * An item as a tree node holds it; two wrappers are equal when they hold equal items.
 */
class WrappedItem {
  private final Object item;

  private WrappedItem(Object item) {
    this.item = item;
  }

  public static WrappedItem of(Object item) {
    return new WrappedItem(item);
  }

  public Object getItem() {
    return item;
  }

  public boolean equals(Object o) {
    return o instanceof WrappedItem && Util.equals(item, ((WrappedItem) o).item);
  }

  public int hashCode() {
    return item == null ? 0 : item.hashCode();
  }

  public String toString() {
    return String.valueOf(item);
  }
}
