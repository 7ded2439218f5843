/*
 * Each time the window gains focus, refreshes the context's WindowController if one is registered,
 * then asks for keyboard focus on the target component.
 */
package app.issue;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;

class FocusRefreshListener
  extends WindowAdapter
{
  final ComponentContext context;
  final JComponent focusTarget;
  final CommentsMergeEditor owner;

  FocusRefreshListener(CommentsMergeEditor owner, ComponentContext context, JComponent focusTarget) {
    this.owner = owner;
    this.context = context;
    this.focusTarget = focusTarget;
  }


  @Override
  public void windowGainedFocus(WindowEvent e) {
    WindowController manager = (WindowController) context.getComponent(WindowController.ROLE);
    // A context without a controller skips the refresh, but focus is still requested.
    if (manager != null)
      manager.refresh();
    focusTarget.requestFocusInWindow();
  }
}
