/*
 * Routes each IssueProvider call to one IssueStore method, often under a different name. findIssue
 * gets or creates the issue, and findByKey is a cached lookup. findRef writes the item, using the
 * handler as its own change applier when it is one, and findAll deletes the given items.
 * getConnection makes a new context, and both getCache and getReader return the same store.
 */
package app.issue;

import org.almworks.util.TypedKey;

import java.util.Collection;

/**
 * Delegating view of {@link IssueStore}, exposed as an {@link IssueProvider}.
 */
class StoreViewDelegate implements IssueProvider {
  final IssueStore store;

  StoreViewDelegate(IssueStore store) {
    this.store = store;
  }

  @Override
  public FieldValue findIssue(Object key, IssueValueProvider handler, Object defaultLinkedKey) {
    return store.getOrCreate(key, handler, defaultLinkedKey);
  }

  @Override
  public FieldValue findByKey(Object item, ViewFactory2 f) {
    return store.lookup(item, f);
  }

  @Override
  public Object fetchValue(TypedKey klass) {
    return store.getComponent(klass);
  }

  @Override
  public ArtifactValue findRef(Object key, IssueValueProvider handler) {
    ComponentPair pair = store.updateItemWithSelf(key, handler);
    // A failed update gives null instead of a pair.
    return pair != null ? (ArtifactValue) pair.getFirst() : null;
  }

  @Override
  public Wcn findAll(Collection col, IssueValueProvider type) {
    return store.deleteAll(col, type);
  }

  @Override
  public ContextHolder getConnection() {
    return store.newContext();
  }

  @Override
  public IssueStore getCache() {
    return store;
  }

  @Override
  public IssueStore getReader() {
    return store;
  }
}
