package app.issue;

import org.almworks.util.TypedKey;

/**
 * The window or panel where an issue is edited, as actions find it in their context: besides the
 * edited issue's handle, the connection the issue belongs to.
 */
public interface EditorHost extends Context {
  TypedKey ROLE = Context.ROLE;

  Connection getConnection();
}
