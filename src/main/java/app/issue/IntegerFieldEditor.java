package app.issue;

/**
 * Maps workflow action ids to their items through the owning WorkflowActionDef's id binding: the
 * id is the key and is written into the new item.
 */
class IntegerFieldEditor extends ArtifactReader<Integer> {
  final WorkflowActionDef owner;

  public IntegerFieldEditor(WorkflowActionDef def, Artifact artifact, FieldBinding binding) {
    super(artifact, binding);
    owner = def;
  }

  @Override
  public Object getKey(Integer id) {
    return id;
  }

  @Override
  public void initialize(ArtifactSink sink, Integer id, IssueProvider source) {
    applyChanges(sink, id, source);
  }

  @Override
  public boolean applyChanges(ArtifactSink sink, Integer id, IssueProvider source) {
    owner.idGetter.setValue(sink, id);
    return !sink.hasErrors();
  }
}
