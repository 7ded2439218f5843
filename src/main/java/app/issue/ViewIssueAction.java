/*
 * Opens a named view for an issue. The action's label is "View " plus the view name, and
 * updateState does nothing. execute finds the issue artifact's connection through the workspace
 * and throws ActionException unless it is an IssueSource. It then creates a view named viewName on
 * that connection and shows it through the ControlCenter, under a ResourceDescriptor built from
 * the same name and connection.
 */
package app.issue;

class ViewIssueAction extends BaseIssueAction {
  private final String viewName;
  private final Artifact issueName;
  final IssueKeyLinkifier linkifier;

  public ViewIssueAction(IssueKeyLinkifier linkifier, String viewedActivity, Artifact issueName) {
    super("View " + viewedActivity);
    this.linkifier = linkifier;
    this.viewName = viewedActivity;
    this.issueName = issueName;
  }


  protected void updateState(PresentationContext context) {
  }

  protected void execute(ActionContext context)
  {
    WorkspaceService workspace = (WorkspaceService) context.getSourceObject(WorkspaceService.ROLE);
    Connection connection = workspace.getConnectionManager().findConnection(issueName);
    if (!(connection instanceof IssueSource))
      throw new ActionException();
    Loader issue =
      ((IssueSource) connection).createView(new String[]{viewName});
    final ResourceDescriptor resDescr = ResourceDescriptor.create(viewName, connection);
    ControlCenter controlCenter = (ControlCenter) context.getSourceObject(ControlCenter.ROLE);
    controlCenter.show(issue, resDescr, true);
  }
}
