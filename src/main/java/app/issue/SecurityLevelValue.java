package app.issue;

import java.util.Set;

import javax.swing.Icon;

/**
 * A security level shown in a column, with the levels of its project page that it stands for.
 */
public class SecurityLevelValue extends MultiColumnValue {
  public SecurityLevelValue(FieldValue item, String name, SortKey sortKey, String id, Icon icon) {
    super(item, name, sortKey, id, icon);
  }

  public void setLevels(Set levels) {
    this.items = levels;
  }
}
