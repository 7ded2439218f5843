package app.issue;

import javax.swing.JComponent;

/**
 * Binds a view's panels to the issue that the view shows and to the settings of its links.
 */
abstract class ViewBinder {
  public abstract void bind(IssueView view, LinkSource links);

  /**
   * Tells the listener each time the component is shown within an issue's view.
   */
  public static void bind(JComponent component, ViewListener listener) {
    ViewListener.DEFAULT.attach(component, listener);
  }
}
