package app.issue;

/**
 * Base of a part that keeps items of its own in the local store, each under a path of the name
 * tree.
 */
public abstract class AbstractItemProvider {
  /**
   * The item under the path; made and filled by init when the store has none.
   */
  protected Artifact defineItem(String path, Consumer init) {
    return ((Factory) ServiceLocator.get(Factory.ROLE)).getOrCreate(path, init);
  }
}
