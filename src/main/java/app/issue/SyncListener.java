package app.issue;

/**
 * Hears which item the user picked in a view; null when the pick was cleared.
 */
interface SyncListener {
  void onResult(SyncItem result);
}
