package app.issue;

/**
 * Takes the items that a load found, to show them.
 */
interface ResultSink {
  void publish(Object items);
}
