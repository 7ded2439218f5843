package app.issue;

import javax.swing.Icon;

import org.almworks.util.TypedKey;

/**
 * Pointer to an item in the local store: its object id, whether its data is loaded, its latest
 * stored value and the pending local state kept for it.
 */
public interface FieldValue extends Artifact, ResolvedItemKey {
  FieldValue[] EMPTY_ARRAY = new FieldValue[0];

  long getOid();

  boolean isLoaded();

  /**
   * True while the item exists only locally and has not been uploaded yet.
   */
  boolean isNew();

  /**
   * The latest stored value of the item.
   */
  ArtifactValue getArtifactValue();

  /**
   * The latest stored value of the item under the key, or null.
   */
  default Object get(TypedKey key) {
    ArtifactValue value = getArtifactValue();
    return value == null ? null : value.get(key);
  }

  /**
   * The value of the item in the given version, such as the base or the latest one.
   */
  ArtifactValue getVersion(Flags version);

  boolean hasFlag(Flags version);

  /**
   * The item's local state with local, else its state as the server last gave it.
   */
  ArtifactValue getState(boolean local);

  String getDisplayName();

  Icon getIcon();

  /**
   * The conflict state of the item; with create, an empty one is made when there is none.
   */
  ConflictInfo getChanges(boolean create);

  PendingChange getChange(boolean create);

  TaskStatus getStatus(boolean create);

  /**
   * The loading of the item's data; with create, one is made when there is none.
   */
  ItemLoader getLoader(boolean create);

  ExportState getTypeInfo();

  ValueWriter getWriter(boolean create);

  /**
   * The item seen as the given type, such as the FieldType of an attribute item, or null.
   */
  Object getAttribute(Class type);

  /**
   * The issue that the item belongs to, stored under its owner attribute, or null.
   */
  Issue getOwner();
}
