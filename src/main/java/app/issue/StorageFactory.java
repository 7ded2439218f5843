package app.issue;

import org.almworks.util.TypedKey;

/**
 * Hands out the storage nodes of the program's settings by key.
 */
class StorageFactory {
  /**
   * The role under which a connection's services hold the factory.
   */
  public static final TypedKey ROLE = TypedKey.create("storageFactory", StorageFactory.class);

  private final Storage root;

  StorageFactory(Storage root) {
    this.root = root;
  }

  public Storage getStorage(StorageKey key) {
    return key.resolve(root);
  }
}
