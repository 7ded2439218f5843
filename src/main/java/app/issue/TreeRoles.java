package app.issue;

/**
 * The keys that the helpers of a tree are kept under on the tree, for the views that show it.
 */
class TreeRoles {
  /**
   * The Runnable that opens what is selected in the tree.
   */
  static final ComponentKey OPEN_HANDLER = ComponentKey.create("openHandler");
}
