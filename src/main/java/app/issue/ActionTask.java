/*
 * Runs one estimate-storing step as a task: it opens a session from the factory, lets the owner
 * write estimates into the connection's sink, commits, then stores the session result in the
 * shared array.
 */
package app.issue;

class ActionTask implements Task {
  final Factory context;
  final FieldValue connection;
  final ArtifactValue action;
  final Interval callback;
  final Wcn[] result;
  final EstimateWriter owner;

  ActionTask(EstimateWriter owner, Factory context, FieldValue connection, ArtifactValue action, Interval callback, Wcn[] results) {
    this.owner = owner;
    this.context = context;
    this.connection = connection;
    this.action = action;
    this.callback = callback;
    this.result = results;
  }

  public void execute() {
    IssueSession session = context.openSession();
    ArtifactSink sink = session.getSink(connection, Flags.DEFAULT);
    owner.storeEstimates(sink, callback);
    session.commit();
    // The result is read only after commit, and callers find it in slot 0, so the array needs at
    // least one slot.
    result[0] = session.getResult();
  }
}
