/*
 * Value condition that matches a non-null value whose artifact differs from the artifact of the
 * value selected in the owner's display; null never matches.
 */
package jira;

import app.issue.*;

import org.almworks.util.Util;

class DifferentValueCondition implements ValueCondition {
  final IssueEditorModel owner;

  DifferentValueCondition(IssueEditorModel owner) {
    this.owner = owner;
  }

  @Override
  public Boolean matches(FieldValue2 value) {
    ColumnValue current = owner.context.getDisplay().getSelectedValue();
    assert current != null;
    return value != null && !Util.equals(value.getArtifact(), current.getArtifact());
  }
}
