/*
 * Gives typed access to services held in a ComponentContainer and to a shared cache map. The
 * constructor resolves the field bindings at once, so the container must already hold
 * IssueFieldContext.ROLE. Lookups assert that the service exists. getOrCreate and put lock on the
 * cache map, so two callers going through these methods never both run a factory for the same key.
 */
package jira;

import app.issue.*;

import java.util.Map;

import org.almworks.util.TypedKey;

public class ConnectionServices {
  private final ComponentContainer source;
  private final Map cache;
  public final IssueFields fields;

  public ConnectionServices(ComponentContainer source, Map cache) {
    this.source = source;
    this.cache = cache;
    fields = ((IssueFieldContext) lookup(IssueFieldContext.ROLE)).fieldBindings;
  }

  public CallContext createContext() {
    CallContext p = CallContext.create(source);
    // The new call context is bound to the item key of the current user context.
    p.setContext(getUserContext().getItemKey());
    return p;
  }

  public ConnectionContext getUserContext() {
    return (ConnectionContext) lookup(ConnectionContext.class);
  }

  public ConnectionSettings getSettings() {
    return (ConnectionSettings) lookup(ConnectionSettings.ROLE);
  }

  /**
   * Assertions only run with -ea; otherwise a missing service comes back as null and fails where
   * the caller uses it.
   */
  private Object lookup(Class type) {
    Object o = source.get(type);
    assert o != null;
    return o;
  }

  public Object lookup(Object role) {
    Object o = source.get(role);
    assert o != null;
    return o;
  }

  public IssueSelection select() {
    DefaultSelection selection = new DefaultSelection();
    return Queries.select(selection, getUserContext());
  }

  public Object getOrCreate(TypedKey key, ClientFactory factory) {
    synchronized (cache) {
      Object o = key.getFrom(cache);
      // With a null factory this is a plain read and can return null.
      if (o == null && factory != null) {
        o = factory.create();
        key.putTo(cache, o);
      }
      return o;
    }
  }

  public Object put(TypedKey key, Object value) {
    synchronized (cache) {
      return key.putTo(cache, value);
    }
  }
}
