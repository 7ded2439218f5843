/*
 * Resets a worklog sink. It sets the local state to zero and clears the worklog field bindings
 * listed below, from author through updated time.
 */
package app.issue;

class ColumnResetListener implements ActionHandler<ArtifactSink, IssueSession> {
  final WorklogManager manager;

  ColumnResetListener(WorklogManager manager) {
    this.manager = manager;
  }

  @Override
  public void handle(ArtifactSink artifactSink, IssueSession session) {
    manager.localStateField.setValue(artifactSink, 0);  // clean everything
    // Only the fields in this array are cleared; other fields on the sink keep their values.
    WorklogManager.clearFields(artifactSink, new FieldBinding[]{
      manager.authorField,
      manager.commentField,
      manager.createdField,
      manager.idField,
      manager.securityGroupField,
      manager.startDateField,
      manager.timeSpentSecondsField,
      manager.updateAuthorField,
      manager.updatedField
    });
  }
}
