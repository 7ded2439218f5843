package app.issue;

class MetadataLoadTask implements Task {
  private final Factory factory;
  private final FieldValue fieldValue;
  private Wcn result;

  /**
   * Owner is assigned here although its field is declared below the other members.
   */
  public MetadataLoadTask(WorklogMapper worklogMapper, Factory factory, FieldValue fieldValue) {
    owner = worklogMapper;
    this.factory = factory;
    this.fieldValue = fieldValue;
  }

  /**
   * Resets the local state of the work log in a new session and commits it, so the server's version
   * stands. The session result is kept for getResult.
   */
  public void execute() {
    IssueSession is = factory.openSession();
    PendingChange ss = fieldValue.getChange(true);
    assert ss != null;
    ss.apply(is, owner.fields.updateListener);
    is.commit();
    result = is.getResult();
  }

  /**
   * Null until execute has completed.
   */
  public Wcn getResult() {
    return result;
  }

  final WorklogMapper owner;
}
