/*
 * Fires by pushing the list held by the editable value into the option selection, the reverse of
 * ApplyValueAction.
 */
package app.issue;

import java.util.List;

class ApplyListAction extends GuardedAction {
  final EditableValue target;
  final OptionSelection source;
  final OptionListFieldEditor owner;

  ApplyListAction(OptionListFieldEditor owner, EditableValue targetContext, OptionSelection sourceContext) {
    super();
    this.owner = owner;
    target = targetContext;
    source = sourceContext;
  }


  protected void fire() {
    // The cast expects the target to hold a List; any other value fails with ClassCastException.
    List values = (List) target.getValue();
    source.setValues(values);
  }
}
