package app.issue;

import java.util.List;

import javax.swing.JComponent;

import org.almworks.util.detach.Lifespan;

/**
 * Edits one field of the issues in an edit form through a component of type C.
 */
public interface FieldEditor<C> extends QueryClause {
  /**
   * The editor's component for the edited issues, and whether the row is used at first (null: it
   * is); null when the issues cannot be edited together. The refreshable is told of each change of
   * the input until the lifespan ends.
   */
  ComponentPair createEditor(Lifespan life, Refreshable refreshable, LinkKey key, List<CreateRequest> items, SessionContext context);

  /**
   * The label shown beside the component.
   */
  FieldLabel getLabel(LinkKey key);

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
