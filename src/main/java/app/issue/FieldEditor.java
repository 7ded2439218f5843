package app.issue;

import java.util.List;

import javax.swing.JComponent;

/**
 * Edits one field of the issues in an edit form through a component of type C.
 */
public interface FieldEditor<C> extends QueryClause {
  /**
   * Adds the keys whose values must be loaded before the editor can work.
   */
  void collectFields(List keys);

  /**
   * Writes the edited value into the edit.
   */
  void apply(Context context, C component);

  /**
   * The error text for the current input, or null when it is valid.
   */
  String validate(C component, LinkKey key);

  /**
   * The component that takes the focus.
   */
  JComponent getComponent(C component);

  boolean hasChanges(C component);

  void setEnabled(C component, boolean enabled);
}
