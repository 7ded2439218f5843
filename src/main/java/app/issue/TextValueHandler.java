/*
 * Supplies a filter constraint value from the parent key found among the item's links. Clearing
 * does nothing, and creating a value is not supported.
 */
package app.issue;

import org.almworks.util.detach.Lifespan;

final class TextValueHandler implements FieldValueHandler {
  /**
   * Uses the assertion status of ParentTaskUtil, not of this class.
   */
  private static final boolean assertionsOff = !ParentTaskUtil.class.desiredAssertionStatus();

  public void setValue(IssueFields2 fields, SessionContext context, FilterOperator constraint) {
    IssueLinkService links = (IssueLinkService)fields.get(IssueLinkService.LOG);
    String label = (String)ParentTaskUtil.selectValue(links.getLinksFor(fields.getItem()), ParentTaskUtil.keyField, null);
    // With no parent key the constraint is left unchanged.
    if(label != null)
      constraint.setValue(context, label);
  }

  public void clearValue(FieldModel fields, FilterOperator constraint) {
  }

  public Object createValue(Lifespan life, ObservableHandle modelKey, FilterOperator constraint, Class valueClass) {
    // creating an editable value is not supported here
    if (!assertionsOff)
      throw new AssertionError();
    return null;
  }
}
