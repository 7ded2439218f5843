package app.issue;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Util;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * One value that can be watched. Setting a value equal to the current one changes nothing and
 * tells no listener.
 */
public class ValueModel {
  private final List listeners = Collections15.arrayList();
  private final Comparator equality;
  private Object value;

  protected ValueModel(Object value, Comparator equality) {
    this.value = value;
    this.equality = equality;
  }

  public static ValueModel create() {
    return new ValueModel(null, null);
  }

  /**
   * Equality decides when a new value is a change; with none, equals is used. The listeners are
   * dropped when the lifespan ends.
   */
  public static ValueModel create(Lifespan life, Object initial, Comparator equality) {
    final ValueModel model = new ValueModel(initial, equality);
    life.add(new Detach() {
      protected void doDetach() {
        synchronized (model) {
          model.listeners.clear();
        }
      }
    });
    return model;
  }

  public synchronized Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    synchronized (this) {
      if (isEqual(this.value, value))
        return;
      this.value = value;
    }
    fireChanged();
  }

  private boolean isEqual(Object a, Object b) {
    if (equality == null || a == null || b == null)
      return Util.equals(a, b);
    return equality.compare(a, b) == 0;
  }

  public void addChangeListener(Lifespan life, final Refreshable listener) {
    if (life.isEnded())
      return;
    synchronized (this) {
      listeners.add(listener);
    }
    life.add(new Detach() {
      protected void doDetach() {
        synchronized (ValueModel.this) {
          listeners.remove(listener);
        }
      }
    });
  }

  protected void fireChanged() {
    List copy;
    synchronized (this) {
      copy = Collections15.arrayList(listeners);
    }
    for (Iterator ii = copy.iterator(); ii.hasNext();)
      ((Refreshable) ii.next()).refresh();
  }
}
