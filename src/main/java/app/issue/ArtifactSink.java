package app.issue;

/**
 * An item open for writing in a store session. Attribute values, under typed keys or attribute
 * items as in ArtifactValue, are set and removed here; they reach the store when the session
 * commits. The base is the version that the writes started from.
 */
public interface ArtifactSink extends Artifact {
  /**
   * Sets the attribute's value; a null value removes it.
   */
  void set(Object attribute, Object value);

  void remove(Object attribute);

  /**
   * Removes the item: the commit writes a deleted version of it.
   */
  void delete();

  /**
   * The value written or inherited for the attribute, or null.
   */
  Object get(Object attribute);

  boolean contains(Object attribute);

  boolean hasBase();

  /**
   * The version that the writes started from, or null for a new item.
   */
  ArtifactValue getBase();

  /**
   * The issue that this item belongs to: the item itself for an issue, otherwise its owner.
   */
  Issue getIssue();

  /**
   * True when nothing has been written to the item.
   */
  boolean isEmpty();

  boolean hasErrors();

  /**
   * Ends the writes to the item; later writes fail.
   */
  void complete();

  /**
   * Ends the writes and returns the item; calling it again returns the same item.
   */
  Artifact build();
}
