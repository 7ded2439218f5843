package app.issue;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JComponent;

import org.almworks.util.detach.DetachComposite;
import org.almworks.util.detach.Lifespan;

/**
 * Is told each time its component is shown within a view that holds the values of an issue (an
 * ObservableHandle that the view keeps as a client property under ObservableHandle.class). The
 * lifespan ends when the component is hidden again.
 */
public interface ViewListener<C> {
  Attacher DEFAULT = new Attacher();

  void attach(Lifespan life, ObservableHandle handle, C component);

  class Attacher {
    public void attach(final JComponent component, final ViewListener listener) {
      final DetachComposite[] life = {null};
      HierarchyListener shower = new HierarchyListener() {
        public void hierarchyChanged(HierarchyEvent e) {
          if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0)
            update(component, listener, life);
        }
      };
      component.addHierarchyListener(shower);
      update(component, listener, life);
    }

    private static void update(JComponent component, ViewListener listener, DetachComposite[] life) {
      if (life[0] != null) {
        life[0].detach();
        life[0] = null;
      }
      ObservableHandle handle = findHandle(component);
      if (!component.isDisplayable() || handle == null)
        return;
      life[0] = new DetachComposite();
      listener.attach(life[0], handle, component);
    }

    private static ObservableHandle findHandle(Component component) {
      for (Component c = component; c != null; c = c.getParent()) {
        if (c instanceof JComponent) {
          Object handle = ((JComponent) c).getClientProperty(ObservableHandle.class);
          if (handle instanceof ObservableHandle)
            return (ObservableHandle) handle;
        }
      }
      return null;
    }
  }
}
