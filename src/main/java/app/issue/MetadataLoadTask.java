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
  public Wcn getResult() {
    return result;
  }

  final WorklogMapper owner;
}
