/*
 * Committer that parses a text field's content into labels through the owning field type and
 * stores the resulting list in the field context.
 */
package app.issue;

import java.util.List;

import javax.swing.JTextField;

class TextFieldSaver extends ValueCommitter {
  final FieldContext target;
  final JTextField field;
  final LabelFieldType owner;

  TextFieldSaver(LabelFieldType owner, boolean[] paused, FieldContext target, JTextField field) {
    super(paused);
    this.owner = owner;
    this.target = target;
    this.field = field;
  }

  protected void update() {
    String v = field.getText();
    List labels = owner.parseLabels(v);
    target.setValue(labels);
  }
}
