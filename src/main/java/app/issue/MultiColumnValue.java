package app.issue;

import java.util.Collection;

import javax.swing.Icon;

/**
 * A value shown in a column that stands for several items, such as the levels of a project page;
 * the items may be null when none are known.
 */
public class MultiColumnValue extends ColumnValue {
  Collection items;

  public MultiColumnValue(Artifact artifact, String name, SortKey sortKey, String id, Icon icon) {
    super(artifact, name, sortKey, id, icon);
  }
}
