package app.issue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A channel of events that carry a value: every listener is handed each value published, in the
 * publishing thread. LINK_TYPES carries the link types each time they are loaded.
 */
public class EventHub {
  public static final EventHub LINK_TYPES = new EventHub();

  private final List<Consumer<Object>> listeners = new CopyOnWriteArrayList<Consumer<Object>>();

  public void addListener(Consumer<Object> listener) {
    listeners.add(listener);
  }

  public void publish(Object value) {
    for (Consumer<Object> listener : listeners)
      listener.accept(value);
  }
}
