/*
 * Adapts link values held as EndpointTriple objects to the owner's issue model. Writes store the
 * first and second artifacts in the source and target maps, reads rebuild a triple from an issue,
 * and lookups find the matching issue through the FieldSchema index. The Object-typed overrides
 * cast to EndpointTriple and delegate.
 */
package app.issue;

class ItemAdapter implements IssueValueProvider {
  final FieldSchema index;
  final IssueLinkField owner;

  ItemAdapter(IssueLinkField owner, FieldSchema index) {
    this.owner = owner;
    this.index = index;
  }

  public EndpointTriple copy(EndpointTriple artifact) {
    // Returns the same instance; no copy is made.
    return artifact;
  }

  public void writeFields(ArtifactSink builder, EndpointTriple handler, IssueProvider valueMap) {
    owner.issueModel.sourceMap.setValue(builder, handler.getFirst());
    owner.issueModel.targetMap.setValue(builder, handler.getSecond());
    Artifact third = handler.getThird();
    // The link type is written only when present, so a triple without a third artifact leaves that
    // map untouched.
    if(third != null)
      owner.issueModel.linkTypeMap.setValue(builder, third);
  }

  @Override
  public Artifact getSource() {
    return owner.issueModel.getRoot();
  }

  @Override
  public EndpointTriple readValue(ArtifactValue issue) {
    return EndpointTriple.from(owner.issueModel, issue);
  }

  public ArtifactValue lookupIssue(EndpointTriple artifactHandler, ContextHolder context) {
    int index = this.index.indexOf(artifactHandler.getFirst(), artifactHandler.getSecond(), artifactHandler.getThird());
    // A negative index means no entry matched all three parts.
    if(index < 0)
      return null;
    return this.index.getValue(index).getFieldValue().getArtifactValue();
  }

  public boolean insert(ArtifactSink artifact, EndpointTriple handler, IssueProvider valueMap) {
    assert owner.issueModel.getSourceIssue(artifact) != null || owner.issueModel.getTargetIssue(artifact) != null;
    assert handler.getFirst() != null && handler.getSecond() != null;
    // Unlike writeFields, this clears the name, never writes a link type, and always reports
    // success.
    owner.issueModel.nameMap.unset(artifact);
    owner.issueModel.sourceMap.setValue(artifact, handler.getFirst());
    owner.issueModel.targetMap.setValue(artifact, handler.getSecond());
    return true;
  }

  @Override
  public void writeValue(ArtifactSink sink, Object value, IssueProvider context) {
    writeFields(sink, (EndpointTriple) value, context);
  }

  @Override
  public Object normalizeObject(Object value) {
    return copy((EndpointTriple) value);
  }

  @Override
  public ArtifactValue createBinding(Object value, ContextHolder context) {
    return lookupIssue((EndpointTriple) value, context);
  }

  @Override
  public boolean storeFieldsObject(ArtifactSink sink, Object value, IssueProvider context) {
    return insert(sink, (EndpointTriple) value, context);
  }
}
