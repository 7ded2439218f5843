package app.issue;

/**
 * A field key whose value is the IssueSource that the workspace registry finds for an issue's
 * connection value. setup must supply the registry before anything is read.
 */
final class ParentIssueField extends AbstractValueFieldKey<IssueSource> {
  private IssueRegistry registry;

  ParentIssueField(String id) {
    super(id);
  }

  @Override
  public void setup(IssueFieldContext setup) {
    WorkspaceService wsm = (WorkspaceService) setup.getService(WorkspaceService.ROLE);
    registry = wsm.getRegistry();
  }

  public IssueSource findIssue(ArtifactValue issue) {
    // setup must run first to set the registry.
    assert registry != null;
    FieldValue parentKey = (FieldValue) issue.get(IssueAttributes.CONNECTION);
    Connection reference = registry.find(parentKey, true);
    // The lookup may return null; any non-null result must be an IssueSource for the cast below to
    // succeed.
    assert reference == null || reference instanceof IssueSource : reference + " " + parentKey;
    return (IssueSource) reference;
  }

  @Override
  public boolean valuesEqual(IssueSource key1, IssueSource key2) {
    // Sources are compared by identity, so two distinct but equal objects count as different
    // values.
    return key1 == key2;
  }

  @Override
  public Object readValue(ArtifactValue issue) {
    return findIssue(issue);
  }
}
