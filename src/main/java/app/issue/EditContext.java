package app.issue;

import org.almworks.util.TypedKey;

/**
 * The commit of an edit of one item: the values that were edited, the item's writer, and the
 * connection and services it is done for. Offered to actions under KEY.
 */
public interface EditContext {
  TypedKey KEY = TypedKey.create("editContext", EditContext.class);

  /**
   * The edited value under the key, or null.
   */
  Object getValue(Object key);

  SessionContext getValues();

  /**
   * Marks the field as changed by the edit.
   */
  void addArtifact(String field);

  ArtifactSink getWriter();

  /**
   * The store session that the writer belongs to, for the items that the edit adds.
   */
  IssueSession getStoreSession();

  Connection getConnection();

  ItemSource getSource();

  Object getService(Object key);
}
