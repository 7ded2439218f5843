package app.issue;

import org.almworks.util.TypedKey;

/**
 * Where an issue is edited or shown: the handle with the issue's values, the source it comes
 * from and the session that edits it.
 */
public interface Context {
  /**
   * The role under which actions find the context they are run in.
   */
  TypedKey ROLE = TypedKey.create("context", Context.class);

  ObservableHandle getHandle();

  ItemSource getSource();

  SessionContext getSession();
}
