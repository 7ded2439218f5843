package app.issue;

import java.util.List;

/**
 * How a field's value relates to the values chosen in a filter: the query expression for the
 * store, and the same test as a filter result.
 */
public interface LinkRelation {
  Expression createExpression(CommandFactory factory, List elements, Artifact field);

  FilterResult evaluate(List elements, Artifact field);

  /**
   * The query form row that edits the value chosen for the field.
   */
  QueryClause createEditor(FilterOperator operator, ColumnValue value, Artifact field, boolean active,
    boolean firstLoadEditor);
}
