package app.issue;

import java.util.List;

import javax.swing.JComponent;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * A tree of items, such as linked issues; its model holds the top nodes, each a pair of the node's
 * data and its TreeNodeWrapper.
 */
public class ItemTree extends JComponent {
  private final Model model = new Model();

  public Model getModel() {
    return model;
  }

  public static class Model {
    private final List roots = Collections15.arrayList();
    private final List<Refreshable> listeners = Collections15.arrayList();

    public synchronized List getRoots() {
      return Collections15.arrayList(roots);
    }

    public void setRoots(List newRoots) {
      List<Refreshable> copy;
      synchronized (this) {
        roots.clear();
        roots.addAll(newRoots);
        copy = Collections15.arrayList(listeners);
      }
      for (Refreshable listener : copy)
        listener.refresh();
    }

    /**
     * The callback is told of each change of the roots until the lifespan ends.
     */
    public void addChangeListener(Lifespan life, final Refreshable callback) {
      synchronized (this) {
        listeners.add(callback);
      }
      life.add(new Detach() {
        protected void doDetach() {
          synchronized (Model.this) {
            listeners.remove(callback);
          }
        }
      });
    }
  }
}
