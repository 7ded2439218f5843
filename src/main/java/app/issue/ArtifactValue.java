package app.issue;

/**
 * One version of a stored item: the values of its attributes as they were when the version was
 * written. An attribute is given by its typed key or, for attributes that are items themselves,
 * by its handle. The version stands for its item where an item is expected.
 */
public interface ArtifactValue extends Artifact {
  /**
   * The value of the attribute in this version, or null when it is not set.
   */
  Object get(Object attribute);

  /**
   * The value of the attribute when it is of the given class, otherwise null.
   */
  Object get(Object attribute, Class valueClass);

  default Object getAs(Object attribute, Class valueClass) {
    return get(attribute, valueClass);
  }

  Bindings getBindings(Object attribute);

  /**
   * The version written before this one, or null for the first.
   */
  ArtifactValue getPrevious();

  /**
   * The number of this version, rising with each write to the store.
   */
  long getNumber();

  boolean isDeleted();

  /**
   * Whether this version can still be read, that is, it has not been deleted; the session may be
   * null.
   */
  default boolean isAvailable(IssueSession session) {
    return !isDeleted();
  }

  /**
   * True for an item that has been created locally and not yet uploaded.
   */
  boolean isNew();

  /**
   * True once the item is resolved or closed on the server.
   */
  boolean isClosed();
}
