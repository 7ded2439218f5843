package app.issue;

import java.util.List;

/**
 * A form row that picks several values of a list field, such as components or versions, from the
 * values that the ordering's tree allows; reversed, when given, lists them last first. allowEmpty
 * offers the empty value, and the primary and secondary values are preset.
 */
class ListFieldClause implements QueryClause {
  private final FilterOperator operator;
  private final ColumnValue defaultValue;
  private final IssueValues2 values;
  private final Artifact field;
  private final Ordering ordering;
  private final Ordering reversed;
  private final boolean allowEmpty;
  private final ListGrouping grouping;
  private final List primary;
  private final List secondary;

  ListFieldClause(FilterOperator operator, ColumnValue defaultValue, IssueValues2 values, Artifact field,
    Ordering ordering, Ordering reversed, boolean allowEmpty, ListGrouping grouping, List primary, List secondary)
  {
    this.operator = operator;
    this.defaultValue = defaultValue;
    this.values = values;
    this.field = field;
    this.ordering = ordering;
    this.reversed = reversed;
    this.allowEmpty = allowEmpty;
    this.grouping = grouping;
    this.primary = primary;
    this.secondary = secondary;
  }

  public FilterOperator getOperator() {
    return operator;
  }

  public Artifact getField() {
    return field;
  }
}
