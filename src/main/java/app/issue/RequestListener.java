package app.issue;

/**
 * Told when a request has put a work log record into the given state.
 */
interface RequestListener {
  void onStateChanged(Request request, int state, WorklogRecord worklogRecord);
}
