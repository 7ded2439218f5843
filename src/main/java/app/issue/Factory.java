package app.issue;

import org.almworks.util.TypedKey;

/**
 * The local store as a service: sessions for reading and writing items, and the builders for
 * queries over the items. Registered under ROLE.
 */
public interface Factory {
  TypedKey ROLE = TypedKey.create("factory", Factory.class);

  /**
   * A new session; its writes reach the store on commit.
   */
  IssueSession openSession();

  /**
   * The item with the id, or null when the store has none.
   */
  Artifact getArtifact(long id);

  /**
   * Checks that the item, given by its id or its handle, is still in the store; fails when not.
   */
  void verify(Object item);

  CommandFactory getCommandFactory();

  ExpressionBuilder getExpressionBuilder();

  QueryBuilder getQueryBuilder();

  XmlSearchQuery getQuery();

  DownloadRequest getDownloadRequest();
}
