package app.issue;

import java.util.Map;

import org.almworks.util.TypedKey;

/**
 * The issue that a form, a view or a field handler works on: its item, the source it comes from,
 * and the contexts that its fields are shown and edited in. Kept in those contexts under KEY.
 */
public interface IssueFields2 {
  Key KEY = new Key("issueFields");

  Artifact getItem();

  /**
   * The connection that the issue belongs to, as an item source.
   */
  ItemSource getSource();

  Connection getConnection();

  Context getContext();

  FieldHolder getHolder();

  /**
   * The context that the issue's comments and other sub-items are read and shown through.
   */
  RenderContext getViewContext();

  RenderContext getRenderContext();

  /**
   * A service of the issue's connection, looked up by its role; null when it has none.
   */
  Object get(TypedKey role);

  /**
   * KEY reads the issue from the handle or the session context that holds it.
   */
  class Key extends TypedKey {
    Key(String name) {
      super(name, IssueFields2.class);
    }

    public Object get(ObservableHandle handle) {
      return handle == null ? null : handle.getValue(this);
    }

    public Object get(Map context) {
      return getFrom(context);
    }

    public Object fromHandle(ObservableHandle handle) {
      return get(handle);
    }

    public Object fromContext(Map context) {
      return getFrom(context);
    }
  }
}
