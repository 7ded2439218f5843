package app.issue;

/**
 * Names a storage node by its path: a parent key (null for a top-level node) and a name.
 */
class StorageKey {
  private final StorageKey parent;
  private final String name;

  StorageKey(StorageKey parent, String name) {
    this.parent = parent;
    this.name = name;
  }

  /**
   * The node of this key under root, its parents' nodes created as needed.
   */
  Storage resolve(Storage root) {
    Storage base = parent == null ? root : parent.resolve(root);
    return base.getChild(name);
  }

  public String toString() {
    return parent == null ? name : parent + "/" + name;
  }
}
