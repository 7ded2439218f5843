/*
 * A SOAP task that calls getFieldsForEdit with the request's name and stores the returned array as
 * a list on the pending request; prepare does nothing.
 */
package app.issue;

import org.almworks.util.Collections15;

public class FieldsForEditTask extends SoapTask {
  private final PendingFieldsLoad editRequest;

  public FieldsForEditTask(ProjectContext context, PendingFieldsLoad editRequest) {
    super(context, editRequest.getContext());
    this.editRequest = editRequest;
  }

  @Override
  protected void perform() {
    String name = editRequest.getName();
    JiraFieldTypes[] result = (JiraFieldTypes[]) invoke("getFieldsForEdit", JiraFieldTypes[].class, name);
    // A null result is reported as a compatibility error instead of being treated as no fields; an
    // empty array is stored as an empty list.
    if (result == null) {
      throw new CompatibilityException("getFieldsForEdit() returned null for key " + name);
    }
    editRequest.setFields(Collections15.arrayList(result));
  }

  @Override
  protected void prepare() {
  }

  @Override
  public String toString() {
    return "soap(" + editRequest + ")";
  }

}
