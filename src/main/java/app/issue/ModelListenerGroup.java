package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * The parts that follow the field model of a connection, kept in the order they were added.
 */
class ModelListenerGroup implements ModelListener {
  private final List listeners = Collections15.arrayList();

  public synchronized void add(Object listener) {
    listeners.add(listener);
  }
}
