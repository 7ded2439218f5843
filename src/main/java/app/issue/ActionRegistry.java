package app.issue;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The actions of the program by their id, for its menus and windows. A later registration under
 * the same id replaces the earlier one.
 */
public class ActionRegistry {
  private final Map actions = new LinkedHashMap();

  public synchronized void register(String id, Object action) {
    actions.put(id, action);
  }

  /**
   * The registered actions in the order of registration.
   */
  public synchronized Map getActions() {
    return Collections.unmodifiableMap(new LinkedHashMap(actions));
  }
}
