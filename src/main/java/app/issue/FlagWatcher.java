/*
 * Remembers whether any observed auth event was a RemoteApiDisabledException; once set, the flag
 * is never cleared.
 */
package app.issue;

class FlagWatcher {
  private boolean flagged = false;

  public boolean isFlagged() {
    return flagged;
  }

  public void onEvent(AuthException event) {
    if (event instanceof RemoteApiDisabledException) {
      flagged = true;
    }
  }
}
