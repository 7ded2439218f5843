/*
 * Handles a request by resetting the sort of its parameters; the artifact is not read.
 */
package app.issue;

class CloseRequestHandler implements ActionHandler<IssueRequestParams, ArtifactValue> {
  final UserGroupField owner;

  CloseRequestHandler(UserGroupField owner) {
    this.owner = owner;
  }

  @Override
  public void handle(IssueRequestParams params, ArtifactValue artifact) {
    params.resetSort();
  }
}
