package app.issue;

import java.util.Collection;
import java.util.SortedSet;

/**
 * A selection of issues by the values of their fields: for each field, the primary values that
 * were chosen and the secondary ones that go with them.
 */
public interface IssueSelection {
  /**
   * The selected items themselves.
   */
  Collection getItems();

  /**
   * The chosen values of the field, or null when the selection does not restrict it.
   */
  SortedSet getPrimary(Object field);

  SortedSet getSecondary(Object field);

  /**
   * All chosen values, of every field; empty when nothing is restricted.
   */
  Collection getSelectedValues();
}
