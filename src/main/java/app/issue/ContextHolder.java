package app.issue;

import java.util.Map;

/**
 * The context of one store operation: the program's components and a cache that lives as long as
 * the session that made it.
 */
public class ContextHolder {
  private final ComponentContext components;
  private final Map cache;

  public ContextHolder(ComponentContext components, Map cache) {
    this.components = components;
    this.cache = cache;
  }

  public Object get(Object role) {
    return components.getComponent(role);
  }

  public Object getAttribute(Object key, Object defaultValue) {
    synchronized (cache) {
      Object value = cache.get(key);
      return value != null ? value : defaultValue;
    }
  }

  public void put(Object key, Object value) {
    synchronized (cache) {
      cache.put(key, value);
    }
  }

  /**
   * The cached value under the key; on first use the factory makes it.
   */
  public Object getOrCreate(Object key, ClientFactory factory) {
    synchronized (cache) {
      Object value = cache.get(key);
      if (value == null) {
        value = factory.create();
        cache.put(key, value);
      }
      return value;
    }
  }

  /**
   * The connection that the operation runs for.
   */
  public JiraContext getSettings() {
    return (JiraContext) get(JiraContext.CONTEXT_KEY);
  }

  /**
   * The selection of all the items of the operation's connection.
   */
  public IssueSelection getSelection() {
    return Queries.create((IssueSource) get(IssueSource.LOG));
  }

  /**
   * The local store, for writing new items.
   */
  public Factory getWriter() {
    return (Factory) get(Factory.ROLE);
  }

  /**
   * A new key of an item of the local store.
   */
  public MutableArtifactValue createValue() {
    return new MutableArtifactValue((Factory) get(Factory.ROLE));
  }

  /**
   * A new key of an item of the local store, written step by step; an item of the operation's
   * connection, when it runs for one.
   */
  public ValueEditor createContext() {
    ValueEditor key = new ValueEditor((Factory) get(Factory.ROLE));
    IssueStore store = (IssueStore) get(IssueStore.log);
    if (store != null)
      key.set(IssueAttributes.CONTEXT, store.getContext());
    return key;
  }
}
