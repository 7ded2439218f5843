package app.issue;

/**
 * A guarded action that brings one piece of state up to date on each change; updaters that copy in
 * opposite directions share one guard.
 */
abstract class StateUpdater extends GuardedAction implements ValueListener {
  protected StateUpdater() {
    super();
  }

  protected StateUpdater(boolean[] guard) {
    super(guard);
  }

  public boolean[] getKey() {
    return getState();
  }

  protected void fire() {
    apply();
  }

  protected abstract void apply();
}
