/*
 * Base for column filters that test a column value against the current issue selection.
 * createState pairs the selection's selected values with a ContainmentFilter. accepts lets through
 * anything that matches the subclass's filter key, rejects values outside a non-empty selected
 * set, and leaves the rest to matchesValue.
 */
package app.issue;

import java.util.Collection;

public abstract class FieldFilter extends AbstractColumnFilter {
  private final FieldBinding dataSource;

  public FieldFilter(FieldBinding dataSource) {
    this.dataSource = dataSource;
  }

  protected ComponentPair createValue(IssueSelection issueSelection) {
    return ComponentPair.of(issueSelection.getSelectedValues(), ContainmentFilter.create(issueSelection, dataSource));
  }

  @Override
  protected boolean accepts(ColumnValue columnValue, ComponentPair vpair, IssueSelection issueSelection) {
    Artifact filterKey = getFilterKey();
    if (filterKey != null && FieldUtils.matches(columnValue.getArtifact(), filterKey))
      return true;

    Artifact value = columnValue.getArtifact();
    Collection issueValue = (Collection) vpair.getFirst();
    // An empty selection puts no limit here. For example, with {A} selected the value B is
    // rejected, but with {} selected B goes on to matchesValue.
    if (!issueValue.isEmpty() && !issueValue.contains(value))
      return false;
    ContainmentFilter filter = (ContainmentFilter) vpair.getSecond();
    return matchesValue(columnValue, filter);
  }

  protected abstract Artifact getFilterKey();

  protected abstract boolean matchesValue(ColumnValue columnValue, ContainmentFilter filter);

  protected Object createState(IssueSelection issueSelection) {
    return createValue(issueSelection);
  }
}
