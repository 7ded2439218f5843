package app.issue;

class ApplyChangesAction implements Task {
  final Factory transactionSource;
  final JiraContext context;
  final FieldValue issue;
  final IssueUploader owner;

  ApplyChangesAction(IssueUploader owner, Factory transactionSource, JiraContext context, FieldValue issue) {
    this.owner = owner;
    this.transactionSource = transactionSource;
    this.context = context;
    this.issue = issue;
  }

  public void execute() {
    IssueSession session = transactionSource.openSession();
    ActionHandler actionHandler = context.getSettings().getQueryFilter(issue);

    // getChange(true) must return a change; the assert checks this only when assertions are
    // enabled.
    PendingChange m = issue.getChange(true);
    assert m != null;
    m.apply(session, actionHandler);
    // The issue's link changes are on the server now: the links made for them locally and the
    // lists of links to add and remove go, and the download that follows brings the server's links.
    context.getContainer().fieldBindings.linkedIssues.applyTo(null, session.getSink(issue), session);

    // The commit runs only if apply returns normally.
    session.commit();    
  }
}
