package app.issue;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * A row of buttons and labels at the top of a panel, such as a section header or an editor's
 * toolbar.
 */
public class Event extends JPanel {
  public Event() {
    super(new FlowLayout(FlowLayout.LEFT, 2, 0));
    setOpaque(false);
  }

  /**
   * A row for the owner's section; every style draws the plain row.
   */
  public Event(Object owner, PanelStyle style) {
    this();
  }

  public void addSeparator() {
    JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
    separator.setPreferredSize(new Dimension(2, 16));
    add(separator);
  }

  public ActionButton addAction(IssueAction action) {
    ActionButton button = new ActionButton(action);
    add(button);
    return button;
  }

  /**
   * A button for the action registered under the id; disabled when none is.
   */
  public ActionButton addActionById(String id) {
    ActionRegistry registry = (ActionRegistry) ServiceLocator.get(ActionRegistry.class);
    Object action = registry == null ? null : registry.getActions().get(id);
    return addAction(action instanceof IssueAction ? (IssueAction) action : null);
  }
}
