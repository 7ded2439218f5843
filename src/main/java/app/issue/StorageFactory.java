package app.issue;

/**
 * Hands out the storage nodes of the program's settings by key.
 */
class StorageFactory {
  private final Storage root;

  StorageFactory(Storage root) {
    this.root = root;
  }

  public Storage getStorage(StorageKey key) {
    return key.resolve(root);
  }
}
