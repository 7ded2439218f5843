/*
 * Fires by copying the option selection's current value into the editable value, then asks that
 * value's editor to update. The flags go to the guarding base action.
 */
package app.issue;

class ApplyValueAction extends GuardedAction {
  final EditableValue target;
  final OptionSelection source;
  final OptionListFieldEditor owner;

  ApplyValueAction(OptionListFieldEditor owner, boolean[] flags, EditableValue targetContext, OptionSelection sourceContext) {
    super(flags);
    this.owner = owner;
    target = targetContext;
    source = sourceContext;
  }

  protected void fire() {
    target.setValue(source.getValue());
    target.getEditor().update();
  }
}
