package app.issue;

/**
 * The stored versions of one item: the current values, and the versions kept under flags such as
 * the last one received from the server.
 */
public interface ItemHistory {
  /**
   * False once the item has been removed from the store.
   */
  boolean exists();

  ArtifactValue getCurrent();

  /**
   * The version kept under the flag, or null when there is none.
   */
  ArtifactValue getVersion(Object flag);

  /**
   * The local version when local is true, otherwise the last one from the server.
   */
  ArtifactValue getState(boolean local);
}
