package app.issue;

import java.awt.Container;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;

import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * Keeps the form that holds tracked components laid out: while the lifespan lasts, a tracked
 * component that is resized, shown or hidden has its parent laid out again.
 */
class ComponentTracker {
  public void track(Lifespan life, final JComponent component, final boolean revalidateParent) {
    final ComponentListener listener = new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        update();
      }

      public void componentShown(ComponentEvent e) {
        update();
      }

      public void componentHidden(ComponentEvent e) {
        update();
      }

      private void update() {
        Container parent = component.getParent();
        if (revalidateParent && parent instanceof JComponent)
          ((JComponent) parent).revalidate();
      }
    };
    component.addComponentListener(listener);
    life.add(new Detach() {
      protected void doDetach() {
        component.removeComponentListener(listener);
      }
    });
  }
}
