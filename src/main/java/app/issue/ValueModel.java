package app.issue;

import java.util.Comparator;

import org.almworks.util.Util;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * One value that can be watched. Setting a value equal to the current one changes nothing and
 * tells no listener.
 */
public class ValueModel {
  private final ChangeSignal listeners = new ChangeSignal();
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
        model.listeners.removeAllListeners();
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

  public void addChangeListener(Lifespan life, Refreshable listener) {
    listeners.addListener(life, listener);
  }

  protected void fireChanged() {
    listeners.fireChanged();
  }
}
