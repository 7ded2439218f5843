package app.issue;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

import jira.AddLinkEditor;

/**
 * The "Add Link" item of an edit form: the link direction at WEST and the opposite issue keys at
 * CENTER. Subclasses either let the user choose the direction or show a fixed, read-only one.
 */
public abstract class IssueLinkPanel extends AddLinkEditor {
  protected IssueLinkPanel(LinkManager linkManager, LinkSource settings) {
    super(linkManager, settings);
  }

  /**
   * Whether the user picks the direction.
   */
  protected boolean isEditable() {
    return true;
  }

  /**
   * A read-only direction is fixed by the form; its key field may stay empty.
   */
  protected boolean isReadOnly() {
    return false;
  }

  /**
   * Whether the direction component lists the link types of the connection.
   */
  protected boolean supportsLinks() {
    return false;
  }

  protected boolean isEmptyAllowed() {
    return isReadOnly();
  }

  protected LinkDirection getLinkDirection(JPanel panel) {
    return findLinkedItem(panel);
  }

  /**
   * The direction chosen in the panel's direction component; none by default.
   */
  protected LinkDirection findLinkedItem(JPanel panel) {
    return null;
  }

  protected void setWestEnabled(Component component, boolean enabled) {
    updateState(component, enabled);
  }

  /**
   * Enables or disables the direction component.
   */
  protected void updateState(Component component, boolean enabled) {
    component.setEnabled(enabled);
  }

  public JComponent getComponent(JPanel panel) {
    return getComponent((JComponent) panel);
  }

  /**
   * The component that takes the focus: the key field.
   */
  public JComponent getComponent(JComponent panel) {
    return getMainComponent((JPanel) panel);
  }

  public boolean hasChanges(JPanel panel) {
    return !isBlank(panel);
  }

  protected void applyLinks(Context context, LinkDirection direction, String text) {
    bindSelection(context, direction, text);
  }

  /**
   * Adds links of the direction to the issues whose keys are in the text.
   */
  protected void bindSelection(Context context, LinkDirection direction, String text) {
    super.applyLinks(context, direction, text);
  }
}
