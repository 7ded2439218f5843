package app.issue;

import org.almworks.util.detach.Detach;

/**
 * Behaviour added to action dialogs.
 */
public class Decorators {
  /**
   * Adds no behaviour to the dialog.
   */
  public static final Detach DEFAULT = new Detach() {
    protected void doDetach() {
    }
  };

  /**
   * Closes the dialog once the action's channel reports that the work was logged; the returned
   * detach stops listening.
   */
  public static Detach create(final ActionDialog dialog, ThreadPool pool) {
    return pool.addListener(new ActionHandler() {
      public void handle(Object event, Object source) {
        if (event instanceof LoggedWorkEvent)
          dialog.close();
      }
    });
  }
}
