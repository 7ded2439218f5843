package app.issue;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * Sets the border of a scroll pane: the look-and-feel border or none. The old border comes back
 * when the lifespan ends.
 */
public class ScrollPaneDecorator {
  public void install(Lifespan life, final JScrollPane pane, boolean bordered) {
    final Border old = pane.getBorder();
    if (!bordered)
      pane.setBorder(BorderFactory.createEmptyBorder());
    life.add(new Detach() {
      protected void doDetach() {
        pane.setBorder(old);
      }
    });
  }
}
