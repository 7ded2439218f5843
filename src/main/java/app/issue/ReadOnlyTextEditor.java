/*
 * Shows a fixed link direction as a disabled, non-editable text field instead of an editor. It
 * reports itself read-only and not editable and ignores state updates. buildComponent and
 * buildFromComponent both hand the panel to getMainComponent.
 */
package app.issue;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.almworks.util.detach.Lifespan;

class ReadOnlyTextEditor extends IssueLinkPanel {
  private final LinkDirection value;

  public ReadOnlyTextEditor(LinkManager linkManager, LinkSource type, LinkDirection direction) {
    super(linkManager, type);
    this.value = direction;
  }

  @Override
  protected JComponent createComponent(Lifespan life, IssueFieldContext context, Artifact linkType, Refreshable refreshable) {
    JTextField component = new JTextField(value.getName());
    component.setEditable(false);
    component.setEnabled(false);
    Dimension preferredSize = component.getPreferredSize();
    // The preferred width grows by 10 pixels and that size becomes the minimum too, so layouts
    // can't shrink the field below it.
    if (preferredSize != null) {
      preferredSize.width += 10;
      component.setMinimumSize(preferredSize);
      component.setPreferredSize(preferredSize);
    }
    return component;
  }

  @Override
  protected void updateState(Component editor, boolean enabled) {
  }

  @Override
  protected boolean isEditable() {
    return false;
  }

  @Override
  protected LinkDirection getLinkDirection(JPanel panel) {
    return value;
  }

  @Override
  protected boolean isReadOnly() {
    return true;
  }

  public JComponent buildComponent(JPanel panel) {
    return getMainComponent(panel);
  }

  public JComponent buildFromComponent(JComponent right) {
    // The component must be a JPanel, or the cast fails.
    return buildComponent((JPanel) right);
  }
}
