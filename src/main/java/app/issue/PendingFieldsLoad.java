/*
 * Background task that loads issue fields for editing. It carries a name, and releaseContext
 * returns the list given to setFields, or null before that call.
 */
package app.issue;

import java.util.List;

public class PendingFieldsLoad extends BackgroundTask2 {
  private final String name;
  private List fields;

  public PendingFieldsLoad(ContextProviderSet providerSet, String name, ContentSource contentSource) {
    super(SoapMethod.LOAD_ISSUE_FIELDS_FOR_EDIT, providerSet, contentSource);
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public List releaseContext() {
    return fields;
  }

  public void setFields(List fields) {
    this.fields = fields;
  }
}
