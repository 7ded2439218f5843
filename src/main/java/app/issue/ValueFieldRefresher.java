/*
 * Committer working in the opposite direction to TextFieldSaver: it reads the label list from the
 * field context, shows it in the text field as joined names, and repaints.
 */
package app.issue;

import java.util.List;

import javax.swing.JTextField;

class ValueFieldRefresher extends ValueCommitter {
  final FieldContext source;
  final JTextField field;
  final LabelFieldType owner;

  ValueFieldRefresher(LabelFieldType owner, FieldContext source, JTextField field) {
    this.owner = owner;
    this.source = source;
    this.field = field;
  }

  protected void update() {
    List labels = (List) source.getValue();
    ComponentUtils.setText(field, owner.joinNames(labels));
    field.repaint();
  }
}
