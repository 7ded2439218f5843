/*
 * Column value with a fixed selected flag. FACTORY is a readable-item filter and DEFAULT_FACTORY
 * is its negation.
 */
package app.issue;

import javax.swing.Icon;

public class SelectableItem extends ColumnValue {
  public static final AbstractFilter FACTORY = new ReadableItemFilter();
  public static final AbstractFilter DEFAULT_FACTORY = FACTORY.negate();
  private final boolean selected;

  public SelectableItem(FieldValue value, String label, SortKey sortKey, String description, Icon icon, boolean selected) {
    super(value, label, sortKey, description, icon);
    this.selected = selected;
  }

  public boolean isSelected() {
    return selected;
  }
}
