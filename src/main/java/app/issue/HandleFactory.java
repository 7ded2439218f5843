/*
 * Produces the snapshot as a new EmptyDocument built from the stored value, which must be set
 * before snapshot is called.
 */
package app.issue;

public class HandleFactory extends PersistentState<EmptyDocument> {
  protected EmptyDocument createHandle() {
    assert value != null;
    return new EmptyDocument(value);
  }

  @Override
  protected Object snapshot() {
    return createHandle();
  }
}
