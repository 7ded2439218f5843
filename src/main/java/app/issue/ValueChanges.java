package app.issue;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * The changes of one value: each listener added for a lifespan is told of each new value.
 */
public class ValueChanges {
  /**
   * The changes of a value that never changes: its listeners are never told.
   */
  public static final ValueChanges NONE = new ValueChanges();

  private final List listeners = Collections15.arrayList();

  public void addListener(Lifespan life, final ListCallback listener) {
    if (life.isEnded() || this == NONE)
      return;
    synchronized (listeners) {
      listeners.add(listener);
    }
    life.add(new Detach() {
      protected void doDetach() {
        synchronized (listeners) {
          listeners.remove(listener);
        }
      }
    });
  }

  public void fire(Object value) {
    Object[] current;
    synchronized (listeners) {
      current = listeners.toArray();
    }
    ValueEvent event = new ValueEvent(value);
    for (int i = 0; i < current.length; i++)
      ((ListCallback) current[i]).apply(event);
  }
}
