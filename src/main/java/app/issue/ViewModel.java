/*
 * Holds a connection's view store together with two notifiers: getPrimary comes from a
 * RequestBuilder and getSecondary from a CachedValueSupplier, both built around this model. clear
 * empties only the store, and asStore returns that same store.
 */
package app.issue;

final class ViewModel implements ModelView {
  final CommandFactory filter;
  private final ViewStore store;
  private final RequestBuilder cache;
  private final BaseProvider loader;
  final JiraConnection owner;

  public ViewModel(JiraConnection owner) {
    this.owner = owner;
    this.store = new ViewStore();
    this.cache = new RequestBuilder(this);
    this.loader = new CachedValueSupplier(this);
    this.filter = owner.filters.get();
  }

  @Override
  public Notifier getPrimary() {
    return (Notifier) this.cache.get();
  }

  public ViewStore getStore() {
    return this.store;
  }

  public Notifier getSecondary() {
    return (Notifier) this.loader.get();
  }

  public void clear() {
    this.store.clear();
  }

  public StoreView asStore() {
    return this.getStore();
  }
}
