package app.issue;

import java.awt.Container;

import javax.swing.JComponent;

import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * Takes a panel out of its parent when a lifespan ends.
 */
public class PanelDetacher {
  /**
   * When clear is set, the panel's own components are removed as well.
   */
  public void bind(Lifespan life, final JComponent panel, final boolean clear) {
    life.add(new Detach() {
      protected void doDetach() {
        Container parent = panel.getParent();
        if (parent != null)
          parent.remove(panel);
        if (clear)
          panel.removeAll();
      }
    });
  }
}
