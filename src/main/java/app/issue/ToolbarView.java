package app.issue;

import javax.swing.JComponent;

/**
 * A section's view made of one component.
 */
class ToolbarView implements ToolbarHandle {
  private final JComponent component;

  ToolbarView(JComponent component) {
    this.component = component;
  }

  public JComponent getComponent() {
    return component;
  }
}
