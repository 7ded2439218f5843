package app.issue;

import org.almworks.util.TypedKey;

/**
 * The issue that a form, a view or a field handler works on: its item, the source it comes from,
 * and the contexts that its fields are shown and edited in. Kept in those contexts under KEY.
 */
public interface IssueFields2 {
  TypedKey KEY = TypedKey.create("issueFields", IssueFields2.class);

  Artifact getItem();

  /**
   * The connection that the issue belongs to, as an item source.
   */
  ItemSource getSource();

  Connection getConnection();

  Context getContext();

  Settings getSettings();

  FieldHolder getHolder();

  ReadContext getViewContext();

  RenderContext getRenderContext();

  /**
   * A service of the issue's connection, looked up by its role; null when it has none.
   */
  Object get(TypedKey role);
}
