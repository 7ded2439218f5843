package app.issue;

/**
 * Opens a Sub-Tasks tree for the parent task of the current create request. updateState only
 * performs the parent lookup, so the action's state depends on whether that lookup through
 * ActionException.notNull succeeds. execute repeats the lookup, resolves the parent through the
 * factory, and loads it by its key or by the resolved artifact's summary.
 */
class ViewParentTaskAction extends BaseIssueAction {
  /**
   * A single shared instance, created when the class is initialized.
   */
  public static final BaseIssueAction INSTANCE = new ViewParentTaskAction();

  public ViewParentTaskAction() {
    super("View Parent Task and All Sub-Tasks", IssueIcons.VIEW_PARENT_ICON);
    watchRole(CreateRequest.KEY);
  }

  protected void updateState(PresentationContext context) {
    CreateRequest request = (CreateRequest) context.getSourceObject(CreateRequest.KEY);
    findParentTask(request);
  }

  private ItemDescriptor findParentTask(CreateRequest request) {
    return (ItemDescriptor) ActionException.notNull(Navigation.findTask(request, false));
  }

  protected void execute(ActionContext context) {
    CreateRequest request = (CreateRequest) context.getSourceObject(CreateRequest.KEY);
    ItemDescriptor parentTask = findParentTask(request);
    Factory factory = (Factory) context.getSourceObject(Factory.ROLE);
    Artifact issueKey = parentTask.resolve(factory);
    String parentKey = parentTask.getKey();
    // If neither the artifact nor the key is known, there is nothing to load the parent by.
    if (issueKey == null && parentKey == null) {
      assert false : parentTask;
      throw new ActionException();
    }
    // The request's connection must be an IssueSource; ActionException.cast is used to check this.
    IssueSource source = (IssueSource) ActionException.cast(IssueSource.class, request.getConnection());
    // When only the artifact resolved, the parent is loaded by the artifact's key.
    IssueLoader2 loader = new IssueLoader2(parentKey != null ? parentKey : source.getSummary(issueKey.getFieldValue().getArtifactValue()), source);
    Navigation.open(context, "Sub-Tasks", request.getConnection(), new SubTasksTree(loader, source, factory));
  }
}
