package app.issue;

/**
 * The context of an editor that works on one edited issue: its handle, the session that edits it,
 * and the chain of steps that the session is handed on to.
 */
public interface IntParams {
  ObservableHandle getHandle();

  SessionContext getSession();

  Chain getChain();

  /**
   * The steps that set up a session, one after the other; proceed hands the session to the next.
   */
  interface Chain {
    void proceed(SessionContext context);
  }
}
