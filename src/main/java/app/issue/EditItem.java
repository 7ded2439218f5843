package app.issue;

/**
 * One of the items that an edit form works on: the group it belongs to and the context its values
 * are read from.
 */
public interface EditItem {
  /**
   * Null when the item belongs to no group.
   */
  ItemGroup getGroup();

  SessionContext getContext();
}
