package app.issue;

/**
 * Where items come from: a connection to a server, known by its id, with its own item in the
 * local store.
 */
public interface ItemSource {
  String getId();

  /**
   * The source's own item, which the items loaded through it point to.
   */
  Artifact getItem();
}
