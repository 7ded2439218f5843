package app.issue;

/**
 * Keeps the values in a session context, and drops them on each refresh of the synchronized
 * state.
 */
class DefaultCache implements Cache, Refreshable {
  private final SessionContext values;

  DefaultCache(SessionContext values, RefreshDispatcher dispatcher) {
    this.values = values;
    dispatcher.addListener(RefreshType.SYNC, this);
  }

  public synchronized void clear() {
    values.clear();
  }

  public void refresh() {
    clear();
  }
}
