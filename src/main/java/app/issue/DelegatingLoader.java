/*
 * Array converter that builds workflow actions through the stored WorkflowActionDef from the
 * FieldValue array held in the bindings. convert and loadItems give the same result; writing is
 * not supported.
 */
package app.issue;

import java.util.List;

class DelegatingLoader extends ArrayConverterBase {
  private static final boolean assertionsOff = !WorkflowActionDef.class.desiredAssertionStatus();
  final WorkflowActionDef definition;

  DelegatingLoader(WorkflowActionDef definition, FieldType eventRouter) {
    super(eventRouter);
    this.definition = definition;
  }

  protected List loadItems(IssueFields2 fields, Bindings bindings) {
    FieldValue[] values = null;
    // Without bindings, toWorkflowActions receives null instead of an array.
    if(bindings != null)
      values = (FieldValue[]) bindings.get(FieldValue[].class);
    return definition.toWorkflowActions(values);
  }

  @Override
  protected Object write(ValueContext stopFacility, List items) {
    // Not expected to be called; with assertions off it yields an empty array.
    if(!assertionsOff) throw new AssertionError();
    return FieldValue.EMPTY_ARRAY;
  }

  protected Object convert(IssueFields2 fields, Bindings unloader) {
    return loadItems(fields, unloader);
  }
}
