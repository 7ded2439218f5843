package app.issue;

import org.almworks.util.detach.Detach;

/**
 * Behaviour added to action dialogs.
 */
public class Decorators {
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
