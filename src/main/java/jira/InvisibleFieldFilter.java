/*
 * Filter that returns the configured field found for a handle only when the operator accepts the
 * handle and that field is not visible; otherwise it returns null.
 */
package jira;

import app.issue.*;

class InvisibleFieldFilter implements FieldFilter {
  final IssueEditorModel owner;

  InvisibleFieldFilter(IssueEditorModel owner) {
    this.owner = owner;
  }

  @Override
  public ConfiguredField filter(FilterOperator operator, ObservableHandle handle) {
    if (!operator.accepts(handle))
      return null;
    ConfiguredField field = (ConfiguredField) FieldLookup.find(operator, handle);
    return field != null && !field.isVisible() ? field : null;
  }
}
