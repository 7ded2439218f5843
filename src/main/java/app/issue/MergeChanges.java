package app.issue;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.almworks.util.Collections15;

/**
 * The values of an item's fields on both sides of a merge, local and server, and the merged value
 * that the merge of a field sets. A field has changes when its two sides differ.
 */
public class MergeChanges {
  private final Values local;
  private final Values server;
  private final Map merged = Collections15.hashMap();
  private final Set unresolved = Collections15.hashSet();

  /**
   * Each map goes from the field to its value on that side.
   */
  public MergeChanges(Map local, Map server) {
    this.local = new Values(local);
    this.server = new Values(server);
  }

  public boolean hasChanges(FieldType field) {
    return !Objects.deepEquals(local.values.get(field), server.values.get(field));
  }

  public Values getLocal() {
    return local;
  }

  public Values getServer() {
    return server;
  }

  /**
   * A merge that left conflicts stores its value as unresolved.
   */
  public void setMerged(FieldType field, Object[] value, boolean resolved) {
    merged.put(field, value);
    if (resolved)
      unresolved.remove(field);
    else
      unresolved.add(field);
  }

  /**
   * The field values of one side.
   */
  public static class Values {
    final Map values;

    Values(Map values) {
      this.values = values == null ? Collections15.hashMap() : values;
    }

    /**
     * The field's value when it is of the given class, otherwise null.
     */
    public Object getValue(Object field, Class valueClass) {
      Object value = values.get(field);
      return valueClass.isInstance(value) ? value : null;
    }
  }
}
