package app.issue;

/**
 * The header of an issue view: it gives the view that a new session shows, stores the shown issue
 * into the session that is being set up, saves the session's parameters when it ends, and wires
 * the events that update the view.
 */
public interface ViewCallback {
  ViewFactory3 getCapabilities();

  void store(IntParams ctx);

  void saveParams(SessionContext ctx);

  void saveUpdate(Event e);
}
