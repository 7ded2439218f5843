package app.issue;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * One version of an item of the local store: an unchangeable map of attribute values, written by
 * one commit of a store session.
 */
public class StoreVersion implements ArtifactValue {
  private final StoreItem item;
  private final Map values;
  private final StoreVersion previous;
  private final long number;
  private final boolean deleted;

  StoreVersion(StoreItem item, Map values, StoreVersion previous, long number, boolean deleted) {
    this.item = item;
    this.values = Collections.unmodifiableMap(Collections15.hashMap(values));
    this.previous = previous;
    this.number = number;
    this.deleted = deleted;
  }

  public long getId() {
    return item.getId();
  }

  public FieldValue getFieldValue() {
    return item;
  }

  public ItemHistory getHistory() {
    return item;
  }

  public Object get(Object attribute) {
    return values.get(attribute);
  }

  /**
   * A value stored as bindings, such as the bytes of a binary field, is read through them. An
   * array of items, such as an issue's comments, may be read as an array of a narrower item type.
   */
  public Object get(Object attribute, Class valueClass) {
    Object value = values.get(attribute);
    if (value instanceof Bindings && !valueClass.isInstance(value))
      return ((Bindings) value).get(valueClass);
    if (value instanceof Object[] && valueClass.isArray() && !valueClass.isInstance(value)
      && !valueClass.getComponentType().isPrimitive())
      return narrow((Object[]) value, valueClass.getComponentType());
    return valueClass.isInstance(value) ? value : null;
  }

  /**
   * Null when an element is not of the type.
   */
  private static Object[] narrow(Object[] value, Class type) {
    Object[] result = (Object[]) Array.newInstance(type, value.length);
    for (int i = 0; i < value.length; i++) {
      if (value[i] != null && !type.isInstance(value[i]))
        return null;
      result[i] = value[i];
    }
    return result;
  }

  public Bindings getBindings(Object attribute) {
    Object value = values.get(attribute);
    return value instanceof Bindings ? (Bindings) value : new Bindings(value);
  }

  public ArtifactValue getPrevious() {
    return previous;
  }

  public long getNumber() {
    return number;
  }

  public boolean isDeleted() {
    return deleted;
  }

  /**
   * True while the item has been created locally and no version of it has come from the server.
   */
  public boolean isNew() {
    return item.isNew();
  }

  /**
   * True when the item is marked inactive: resolved or closed on the server.
   */
  public boolean isClosed() {
    return Boolean.TRUE.equals(values.get(IssueAttributes.INACTIVE));
  }

  /**
   * The attribute values of this version; read only.
   */
  Map getValues() {
    return values;
  }

  public String toString() {
    return item + "@" + number;
  }
}
