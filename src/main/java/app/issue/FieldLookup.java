package app.issue;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Finds the configured field that an operator of an edited or shown issue stands for. Field
 * managers register each field they keep, under the operator that the field builds.
 */
public class FieldLookup {
  private static final Map fields = new WeakHashMap();

  public static synchronized void register(ConfiguredField field) {
    fields.put(field.getRenderer(), field);
  }

  public static synchronized void unregister(ConfiguredField field) {
    if (fields.get(field.getRenderer()) == field)
      fields.remove(field.getRenderer());
  }

  /**
   * Null when the operator belongs to no registered field.
   */
  public static synchronized FieldHolder find(FilterOperator operator, ObservableHandle handle) {
    return operator == null ? null : (FieldHolder) fields.get(operator);
  }
}
