package app.issue;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * An information panel about a connection: a subclass gives its component, and init puts it into
 * the panel. createAction makes the action that shows a panel of the class for the connection of
 * the selected issue.
 */
public abstract class InfoPanel {
  protected final JiraContext context;
  private final JPanel panel = new JPanel(new BorderLayout());

  protected InfoPanel(JiraContext context) {
    this.context = context;
  }

  protected abstract JComponent getComponent();

  protected void init() {
    panel.add(getComponent(), BorderLayout.CENTER);
  }

  public JPanel getPanel() {
    return panel;
  }

  /**
   * The action that shows the panel beside the owner action, enabled as the owner is.
   */
  public static PanelAction createAction(BaseIssueAction owner, Class panelClass) {
    return new PanelAction(owner, panelClass);
  }
}
