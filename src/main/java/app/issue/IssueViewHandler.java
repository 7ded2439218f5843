/*
 * Connects an issue view model to the view framework. getCapabilities wraps a new
 * DetailsScrollPanel built from the owner's data and the link filter. store presets defaults,
 * copies the issue's cell value into the model and then continues the chain. saveParams fills
 * defaults, and saveUpdate registers the owner's listeners for the event.
 */
package app.issue;

class IssueViewHandler implements ViewCallback {
  final IssueViewModel owner;
  private final LinkSource filter;

  public IssueViewHandler(IssueViewModel owner, LinkSource filter) {
    this.owner = owner;
    this.filter = filter;
  }

  @Override
  public ViewFactory3 getCapabilities() {
    return new ViewWrapper(
      new DetailsScrollPanel(owner.issueData, owner.context, true, filter), null);
  }

  @Override
  public void store(IntParams ctx) {
    SessionContext sessionContext = ctx.getSession();
    IssueFields2 issueFields2 = (IssueFields2) IssueFields2.KEY.get(sessionContext);
    ProjectTypeResolver resolver = ProjectTypeResolver.create(issueFields2, owner.issueData);
    resolver.presetDefault(sessionContext);
    applyTo(sessionContext, issueFields2);
    // The chain continues only after the defaults and the cell value have been written to the
    // session.
    ctx.getChain().proceed(sessionContext);
  }

  private void applyTo(SessionContext context1, IssueFields2 issueFields) {
    // set cell model to the value of the issue
    FieldValue2 task = IssueViewModel.resolveCellValue(issueFields.getItem(), owner.context, true);
    // A null resolved value leaves the cell model unchanged.
    if (task != null)
      owner.issueData.cellModel.setValue(context1, task);
  }

  @Override
  public void saveParams(SessionContext ctx) {
    IssueFields2 issueFields2 = (IssueFields2) IssueFields2.KEY.get(ctx);
    ProjectTypeResolver.create(issueFields2, owner.issueData).fillDefaults(ctx);
  }

  @Override
  public void saveUpdate(Event event) {
    owner.registerListeners(event);
  }
}
