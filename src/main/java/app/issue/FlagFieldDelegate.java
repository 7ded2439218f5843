/*
 * Typed field delegate for boolean flags. evaluate reduces the stored value to plain true or
 * false, reading null as false. applyFlag performs the normal apply and then runs the configured
 * flag action when the filter operator's value is true.
 */
package app.issue;

class FlagFieldDelegate extends TypedFieldDelegate {
  final FlagAction flagAction;

  final UserListField owner;

  FlagFieldDelegate(UserListField field, FieldType fieldType, Class<?> valueDataClass, FlagAction flagAction) {
    super(fieldType, valueDataClass);
    this.flagAction = flagAction;
    owner = field;
  }

  protected Boolean evaluateFlag(IssueFields2 stuff, Bindings col) {
    // The cast expects a Boolean or null; any other value type fails here.
    Boolean b = (Boolean) super.evaluate(stuff, col);
    return b != null && b;
  }

  @Override
  public void applyFlag(IssueFields2 stuff, SessionContext ctx, FilterOperator filterOp) {
    super.applyFlag(stuff, ctx, filterOp);
    if (flagAction != null) {
      Boolean value = (Boolean) filterOp.getValue(ctx);
      if (value != null && value)
        FlagActions.apply(ctx, flagAction);
    }
  }

  @Override
  protected Object evaluate(IssueFields2 stuff, Bindings col) {
    return evaluateFlag(stuff, col);
  }
}
