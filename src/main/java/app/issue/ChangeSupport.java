/*
 * Holds Swing change listeners and hands each of them, in the order added, one shared ChangeEvent
 * whose source the caller passes.
 */
package app.issue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tells its listeners that something of its owner changed.
 */
public class ChangeSupport {
  /**
   * Copy-on-write, so a listener added while fireChanged runs is skipped by that loop, which reads
   * the list as it was when it began; a listener added twice is told twice.
   */
  private final List listeners = new CopyOnWriteArrayList();

  public void addChangeListener(ChangeListener listener) {
    listeners.add(listener);
  }

  public void fireChanged(Object source) {
    ChangeEvent event = new ChangeEvent(source);
    for (Object listener : listeners)
      ((ChangeListener) listener).stateChanged(event);
  }
}
