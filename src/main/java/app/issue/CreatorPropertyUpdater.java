package app.issue;

class CreatorPropertyUpdater implements ActionHandler<IssueRequestParams, ArtifactValue> {
  final UserGroupField owner;
  final PluginContext context;

  CreatorPropertyUpdater(UserGroupField owner, PluginContext context) {
    this.owner = owner;
    this.context = context;
  }

  /**
   * A missing service is ignored. The reporter is set only for a non-empty URL. The asserts check
   * types only when assertions are enabled.
   */
  @Override
  public void handle(IssueRequestParams params, ArtifactValue artifact) {
    try {
      FieldValue artifactRef = (FieldValue) artifact.get(IssueAttributes.ISSUE);
      WorkspaceService workspace = (WorkspaceService) context.getService(WorkspaceService.class);
      assert workspace != null : context;
      ArtifactHandle handle = workspace.getProvider().getSource(artifactRef);
      assert handle instanceof IssueSource : handle;
      String url = ((ConnectionConfig) ((JiraContext) ((IssueSource) handle).getJiraContext()).getSorter().getValue()).getUrl();
      if (url != null && url.length() > 0)
        params.setValue(IssueField.REPORTER_USER, (Object) url);
    } catch (ServiceLookupException e) {
      // ignore
    }
  }
}
