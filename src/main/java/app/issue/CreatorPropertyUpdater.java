/*
 * Fills the reporter-user parameter with the server URL of the connection that owns the artifact's
 * ISSUE reference. The connection is found through the workspace's connection manager. A null or
 * empty URL leaves params unchanged, and so does a PicoException thrown anywhere in the lookup.
 */
package app.issue;

import org.picocontainer.PicoException;

class CreatorPropertyUpdater implements ActionHandler<IssueRequestParams, ArtifactValue> {
  final UserGroupField owner;
  final ComponentContainer context;

  CreatorPropertyUpdater(UserGroupField owner, ComponentContainer context) {
    this.owner = owner;
    this.context = context;
  }

  @Override
  public void handle(IssueRequestParams params, ArtifactValue artifact) {
    try {
      FieldValue artifactRef = (FieldValue) artifact.get(IssueAttributes.ISSUE);
      WorkspaceService workspace = (WorkspaceService) context.get(WorkspaceService.class);
      assert workspace != null : context;
      Connection handle = workspace.getConnectionManager().findConnection(artifactRef);
      assert handle instanceof IssueSource : handle;
      String url = ((ConnectionSettings) ((JiraContext) ((IssueSource) handle).getConnection()).getSorter().getValue()).getUrl();
      if (url != null && url.length() > 0)
        params.setValue(IssueField.REPORTER_USER, (Object) url);
    } catch (PicoException e) {
      // ignore
    }
  }
}
