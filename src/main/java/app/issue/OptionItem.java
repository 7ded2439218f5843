/*
 * Holds one value as an option of a list of choices, shown by its text.
 */
package app.issue;

import org.almworks.util.Util;

/**
 * One option of a list of choices, showing its value.
 */
public class OptionItem {
  private final Object value;

  protected OptionItem() {
    this(null);
  }

  public OptionItem(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  public boolean equals(Object o) {
    // The exact class match keeps subclasses unequal to a plain OptionItem; two null values are
    // equal and hash to 0.
    return o != null && o.getClass() == getClass() && Util.equals(value, ((OptionItem) o).value);
  }

  public int hashCode() {
    return value == null ? 0 : value.hashCode();
  }

  public String toString() {
    return String.valueOf(value);
  }
}
