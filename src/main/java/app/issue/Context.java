package app.issue;

/**
 * Where an issue is edited or shown: the handle with the issue's values, the source it comes
 * from and the session that edits it.
 */
public interface Context {
  ObservableHandle getHandle();

  ItemSource getSource();

  SessionContext getSession();
}
