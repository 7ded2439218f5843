package app.issue;

/**
 * Reads one field of an issue as values of one class, and copies that value into a form.
 */
class TypedFieldDelegate {
  private final FieldType fieldType;
  private final Class<?> valueClass;

  TypedFieldDelegate(FieldType fieldType, Class<?> valueClass) {
    this.fieldType = fieldType;
    this.valueClass = valueClass;
  }

  /**
   * The field's value in the bindings; null when it is missing or not of the value class.
   */
  protected Object evaluate(IssueFields2 issue, Bindings bindings) {
    return bindings == null ? null : bindings.get(valueClass);
  }

  /**
   * Puts the issue's current value of the field into the context under the operator.
   */
  public void applyFlag(IssueFields2 issue, SessionContext ctx, FilterOperator filterOp) {
    ArtifactValue current = issue.getItem().getHistory().getCurrent();
    filterOp.setValue(ctx, evaluate(issue, current == null ? null : current.getBindings(fieldType)));
  }
}
