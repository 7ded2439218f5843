package app.issue;

/**
 * A one-to-one mapping between keys and ids that is read both ways.
 */
public interface KeyMapping {
  void put(Object key, Object id);

  Object get(Object key);

  Object getKey(Object id);
}
