package app.issue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * Renders items into shown values. Each item is rendered once per kind of value; later requests
 * get the same value.
 */
public class RenderContext {
  private final Map<List, ColumnValue> values = Collections15.hashMap();

  public static RenderContext forContainer(ComponentContainer container) {
    return new RenderContext();
  }

  /**
   * The item's column value, as render gives it.
   */
  public ColumnValue createValue(Artifact item, FieldType3 type) {
    return render(item, type);
  }

  /**
   * Null for a null item.
   */
  public ColumnValue render(Artifact item, FieldType3 type) {
    if (item == null)
      return null;
    FieldValue value = item.getFieldValue();
    List key = Arrays.asList(type, value);
    synchronized (values) {
      if (values.containsKey(key))
        return values.get(key);
    }
    ColumnValue result = type.createValue(value, this);
    synchronized (values) {
      values.put(key, result);
    }
    return result;
  }
}
