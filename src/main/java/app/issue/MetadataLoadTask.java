package app.issue;

class MetadataLoadTask implements ResultTask {
  private final Factory factory;
  private final FieldValue fieldValue;
  private UpdateResult result;

  /**
   * Owner is assigned here although its field is declared below the other members.
   */
  public MetadataLoadTask(WorklogMapper worklogMapper, Factory factory, FieldValue fieldValue) {
    owner = worklogMapper;
    this.factory = factory;
    this.fieldValue = fieldValue;
  }

  /**
   * Writes the field value to worklogField in a new session and commits it. The session result is
   * kept for getResult.
   */
  public void execute() {
    IssueSession is = factory.openSession();
    ValueWriter ss = fieldValue.getWriter(true);
    assert ss != null;
    ss.write(is, owner.fields.worklogField);
    is.commit();
    result = is.getResult();
  }

  /**
   * Null until execute has completed.
   */
  public UpdateResult getResult() {
    return result;
  }

  final WorklogMapper owner;
}
