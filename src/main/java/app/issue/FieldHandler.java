/*
 * Connects a configured field to edits: save reads the operator's value from the edit context and
 * passes it to the field handler's setValue, while onCreate does nothing.
 */
package app.issue;

import org.almworks.util.detach.Lifespan;

class FieldHandler implements FieldListener {
  private static final boolean assertionsDisabled = !ConfiguredField.class.desiredAssertionStatus();
  final ConfiguredField field;

  FieldHandler(ConfiguredField field) {
    this.field = field;
  }

  public void onCreate(IssueFields2 fields, SessionContext session, FilterOperator operator) {
  }

  public void save(EditContext change, FilterOperator operator) {
    this.field.handler.setValue(change, this.field, (Object) operator.getValue(change.getValues()));
  }

  public Object load(Lifespan lifespan, ObservableHandle handle, FilterOperator operator, Class type) {
    // Not expected to run: with ConfiguredField assertions enabled it throws AssertionError naming
    // the requested type; otherwise it returns null.
    if (!assertionsDisabled) {
      throw new AssertionError(type);
    } else {
      return null;
    }
  }
}
