package app.issue;

/**
 * Finds the fields that actions work on.
 */
class OperatorFactory {
  /**
   * The field selected in the edit form that the action runs in; ActionException when there is
   * not exactly one.
   */
  public static FilterOperator forContext(ActionContext context) {
    return ((FieldSelection) context.getSourceObject(FieldSelection.ROLE)).getField();
  }
}
