package app.issue;

/**
 * Makes a field's query clause for one chosen value.
 */
public interface ClauseFactory {
  /**
   * exactMatch asks for the value itself rather than the values under it; isDefault tells that the
   * value is the field's empty value.
   */
  QueryClause createSingle(FilterOperator operator, ColumnValue value, Artifact attribute, boolean exactMatch,
    boolean isDefault);
}
