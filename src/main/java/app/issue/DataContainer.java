package app.issue;

/**
 * What holds an issue, such as the connection it comes from.
 */
public interface DataContainer {
  /**
   * The item that stands for the container in the local store.
   */
  Artifact getBackend();
}
