package app.issue;

/**
 * Finds the node that shows an item, such as the tree node of a selected option.
 */
public interface ItemMapper {
  /**
   * Null when no node shows the item.
   */
  SyncItem map(NestedItem item);
}
