package app.issue;

class ItemAdapter implements IssueValueProvider<EndpointTriple> {
  final FieldSchema index;
  final IssueLinkField owner;

  ItemAdapter(IssueLinkField owner, FieldSchema index) {
    this.owner = owner;
    this.index = index;
  }

  public EndpointTriple copy(EndpointTriple artifact) {
    // Returns the same instance and makes no copy.
    return artifact;
  }

  public void writeFields(ArtifactSink builder, EndpointTriple handler, IssueProvider valueMap) {
    // The first and second refs are always written, and the third only when present.
    owner.issueModel.firstRef.write(builder, handler.getFirst());
    owner.issueModel.secondRef.write(builder, handler.getSecond());
    Artifact third = handler.getThird();
    if(third != null)
      owner.issueModel.thirdRef.write(builder, third);
  }

  @Override
  public Artifact getSource() {
    return owner.issueModel.getSource();
  }

  @Override
  public EndpointTriple readValue(ArtifactValue issue) {
    return EndpointTriple.from(owner.issueModel, issue);
  }

  public ArtifactValue lookupIssue(EndpointTriple artifactHandler, ContextHolder context) {
    int index = this.index.indexOf(artifactHandler.getFirst(), artifactHandler.getSecond(), artifactHandler.getThird());
    // A negative index means no entry matches the triple.
    if(index < 0)
      return null;
    return this.index.getValue(index).getFieldValue().toValue();
  }

  public boolean insert(ArtifactSink artifact, EndpointTriple handler, IssueProvider valueMap) {
    // Preconditions: the artifact already holds a first or second value, and the handler has both.
    // The field is cleared before the refs are written. The third ref is not written here, and the
    // result is always true.
    assert owner.issueModel.getFirstValue(artifact) != null || owner.issueModel.getSecondValue(artifact) != null;
    assert handler.getFirst() != null && handler.getSecond() != null;
    owner.issueModel.clearField.clear(artifact);
    owner.issueModel.firstRef.write(artifact, handler.getFirst());
    owner.issueModel.secondRef.write(artifact, handler.getSecond());
    return true;
  }
}
