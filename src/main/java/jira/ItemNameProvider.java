/*
 * Supplies the name that the connection context displays for the field's artifact value; it is
 * recomputed on each call, and getValue returns the same string.
 */
package jira;

import app.issue.*;

class ItemNameProvider implements ValueProvider {
  final ConnectionContext issue;
  final FieldValue field;
  final WorklogEditorAction context;

  ItemNameProvider(WorklogEditorAction context, ConnectionContext issue, FieldValue field) {
    this.context = context;
    this.issue = issue;
    this.field = field;
  }

  public String asString() {
    return issue.getDisplayName(field.getArtifactValue());
  }

  public Object getValue() {
    return asString();
  }
}
