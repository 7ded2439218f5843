package app.issue;

import java.util.Set;

/**
 * Hears the changes that a session commits to the local store; subclasses override what they need.
 */
abstract class SessionChangeAdapter {
  /**
   * Called after a session changed the items with the given keys.
   */
  public void onChanged(IssueSession session, Set keys, ChangeOperation op) {
  }
}
