/*
 * Opens activated hyperlinks of a text pane in the desktop browser. The listener is added at once
 * and removed when the lifespan ends.
 */
package app.issue;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.almworks.util.Log;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * Makes the links in a text pane open in the browser while the lifespan lasts.
 */
public class TextPaneUtils {
  public static void install(Lifespan life, final JTextPane pane) {
    final HyperlinkListener listener = new HyperlinkListener() {
      public void hyperlinkUpdate(HyperlinkEvent e) {
        // Hover events are ignored, and so are links whose URL could not be formed.
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || e.getURL() == null)
          return;
        if (!Desktop.isDesktopSupported())
          return;
        // A browser failure or a URL that is not a valid URI is logged as a warning instead of
        // being thrown on the event thread.
        try {
          Desktop.getDesktop().browse(e.getURL().toURI());
        } catch (IOException ex) {
          Log.warn(ex);
        } catch (URISyntaxException ex) {
          Log.warn(ex);
        }
      }
    };
    pane.addHyperlinkListener(listener);
    life.add(new Detach() {
      protected void doDetach() {
        pane.removeHyperlinkListener(listener);
      }
    });
  }
}
