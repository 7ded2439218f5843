package app.issue;

/**
 * The changes of the local store's items, by the type of the items.
 */
public class StoreEvents {
  private final Factory store;

  public StoreEvents(Factory store) {
    this.store = store;
  }

  /**
   * The items made with the type as their source, as a query whose changes can be subscribed to.
   */
  public Notifier getNotifier(Artifact type) {
    return store.getQuery().filter(store.getCommandFactory().equalTo(IssueAttributes.SOURCE, type, true));
  }
}
