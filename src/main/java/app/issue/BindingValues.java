package app.issue;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The value that was last pushed into each bound selector.
 */
class BindingValues {
  private static final Map values = new WeakHashMap();

  public static synchronized Object get(ComponentBinding binding) {
    return values.get(binding);
  }

  public static synchronized void put(ComponentBinding binding, Object value) {
    values.put(binding, value);
  }
}
