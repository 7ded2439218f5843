package app.issue;

/**
 * How a column finds the list of items that it shows: the list's key, the key of each item, the
 * source of the items and which of them count.
 */
public class ListValueSetup {
  private final Artifact key;
  private final Artifact listKey;
  private Artifact itemKey;
  private ItemLimit limit;
  private ItemSource source;
  private ItemFilter filter;
  private SubqueryConfig subquery;
  private boolean sorted;
  private SourceChangeHandler sourceHandler;

  public ListValueSetup(Artifact key, Artifact listKey) {
    this.key = key;
    this.listKey = listKey;
  }

  public Artifact getKey() {
    return key;
  }

  public Artifact getListKey() {
    return listKey;
  }

  public void setItemKey(Artifact itemKey) {
    this.itemKey = itemKey;
  }

  public void setLimit(ItemLimit limit) {
    this.limit = limit;
  }

  public void setSource(ItemSource source) {
    this.source = source;
  }

  public void setFilter(ItemFilter filter) {
    this.filter = filter;
  }

  public ItemFilter getFilter() {
    return filter;
  }

  public void setSubquery(SubqueryConfig subquery) {
    this.subquery = subquery;
  }

  public void setSorted(boolean sorted) {
    this.sorted = sorted;
  }

  /**
   * Is told when the source's items change.
   */
  public void setSourceHandler(SourceChangeHandler sourceHandler) {
    this.sourceHandler = sourceHandler;
  }
}
