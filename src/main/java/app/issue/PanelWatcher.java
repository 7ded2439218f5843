package app.issue;

import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JComponent;

import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * Lays a panel out again when rows are added to it or removed from it, such as the custom-field
 * rows, until the lifespan ends; with repaint set it is also repainted.
 */
class PanelWatcher {
  public void attach(Lifespan life, final JComponent panel, final boolean repaint) {
    final ContainerListener listener = new ContainerListener() {
      public void componentAdded(ContainerEvent e) {
        update();
      }

      public void componentRemoved(ContainerEvent e) {
        update();
      }

      private void update() {
        panel.revalidate();
        if (repaint)
          panel.repaint();
      }
    };
    panel.addContainerListener(listener);
    life.add(new Detach() {
      protected void doDetach() {
        panel.removeContainerListener(listener);
      }
    });
  }
}
