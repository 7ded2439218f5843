package app.issue;

import java.awt.Window;

import javax.swing.SwingUtilities;

import org.almworks.util.TypedKey;

/**
 * The window of a component container: brought up to date when the window gains focus.
 */
public interface WindowController {
  TypedKey ROLE = TypedKey.create("windowController", WindowController.class);
  CloseAction CLOSE_ACTION = new CloseAction();

  void refresh();

  /**
   * Closes the window that holds the component of the action that runs it.
   */
  class CloseAction {
    public void perform(ActionContext context) {
      Window window = SwingUtilities.getWindowAncestor(context.getComponent());
      if (window != null)
        window.dispose();
    }
  }
}
