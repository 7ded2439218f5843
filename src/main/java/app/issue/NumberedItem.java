/*
 * Column value that also carries an optional integer position, which takes part in item equality.
 */
package app.issue;

import javax.swing.Icon;

class NumberedItem extends ColumnValue {
  private final Integer position;

  public NumberedItem(Artifact item, String valueText, SortKey orderKey, String groupText, Icon icon, Integer position)
  {
    super(item, valueText, orderKey, groupText, icon);
    this.position = position;
  }

  public Integer getPosition() {
    return position;
  }

  @Override
  public boolean equalsItem(ColumnValue obj) {
    if (this == obj) return true;
    // The exact same class is required, so a NumberedItem never equals an instance of another
    // class; positions compare null-safely, and two nulls count as equal.
    if (obj == null || getClass() != obj.getClass()) return false;
    if (!super.equalsItem(obj)) return false;
    NumberedItem that = (NumberedItem) obj;
    if (position != null ? !position.equals(that.position) : that.position != null) return false;
    return true;
  }
}
