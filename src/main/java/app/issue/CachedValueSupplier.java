package app.issue;

/**
 * The items of the view's connection that belong to its chosen projects, kept in the view's store
 * until the chosen projects change.
 */
class CachedValueSupplier extends BaseProvider {
  final ViewModel owner;

  CachedValueSupplier(ViewModel owner) {
    this.owner = owner;
  }

  public Object getValue() {
    return owner.getStore().get(new ValueProvider() {
      public Object getValue() {
        Notifier all = owner.getPrimary();
        Expression projects = owner.owner.buildFilter(owner.owner.getFilteredKeys(null));
        return projects == null ? all : all.filter(projects);
      }
    });
  }
}
