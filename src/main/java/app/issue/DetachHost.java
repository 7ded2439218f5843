package app.issue;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import org.almworks.util.TypedKey;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * The main window as the host of the windows that editors open on their own: they close when the
 * host's lifespan ends. Offered to actions under KEY.
 */
public class DetachHost {
  public static final TypedKey KEY = TypedKey.create("detachHost", DetachHost.class);

  private final Lifespan life;

  public DetachHost(Lifespan life) {
    this.life = life;
  }

  /**
   * Gives a window listener that passes the events on to the given one and ties the window that
   * it hears to the host.
   */
  public WindowAdapter bind(final WindowAdapter listener) {
    return new WindowAdapter() {
      public void windowOpened(final WindowEvent e) {
        life.add(new Detach() {
          protected void doDetach() {
            e.getWindow().dispose();
          }
        });
        listener.windowOpened(e);
      }

      public void windowClosed(WindowEvent e) {
        listener.windowClosed(e);
      }

      public void windowGainedFocus(WindowEvent e) {
        listener.windowGainedFocus(e);
      }

      public void windowLostFocus(WindowEvent e) {
        listener.windowLostFocus(e);
      }
    };
  }
}
