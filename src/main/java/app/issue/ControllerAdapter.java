/*
 * Adapts a LinkTypeRegistry to the IssueValueProvider interface. The registry turns link
 * descriptors and stored artifact values into IssueKeyMatcher values, and a matcher resolves to a
 * revision in a context. The generic Object methods cast their argument and delegate to the typed
 * methods.
 */
package app.issue;

class ControllerAdapter implements IssueValueProvider {
  final LinkTypeRegistry controller;

  ControllerAdapter(LinkTypeRegistry owner) {
    controller = owner;
  }

  public IssueKeyMatcher findEditor(LinkDescriptor value) {
    return controller.linkFromDescriptor(value);
  }

  public void fill(ArtifactSink target, LinkDescriptor value, IssueProvider context) {
    // The success result of tryFill is discarded here.
    tryFill(target, value, context);
  }

  @Override
  public Artifact getSource() {
    return controller.typeKey;
  }

  @Override
  public IssueKeyMatcher readValue(ArtifactValue binding) {
    return controller.linkFromIssueLink(binding);
  }

  public ArtifactValue resolve(IssueKeyMatcher ref, ContextHolder context) {
    return ref.findRevision(context);
  }

  public boolean tryFill(ArtifactSink target, LinkDescriptor value, IssueProvider context) {
    IssueKeyMatcher matcher = controller.linkFromDescriptor(value);
    // the feed names the type too, e.g. "Duplicate"; the link types' values show that name
    if (value.getLinkTypeName() != null)
      target.set(IssueAttributes.NAME, value.getLinkTypeName());
    // The result tells whether the matcher applied itself to the sink. The name may already have
    // been set even when this returns false.
    return matcher.applyTo(target);
  }

  @Override
  public void writeValue(ArtifactSink sink, Object value, IssueProvider context) {
    fill(sink, (LinkDescriptor) value, context);
  }

  @Override
  public Object normalizeObject(Object value) {
    return findEditor((LinkDescriptor) value);
  }

  @Override
  public ArtifactValue createBinding(Object value, ContextHolder context) {
    return resolve((IssueKeyMatcher) value, context);
  }

  @Override
  public boolean storeFieldsObject(ArtifactSink target, Object value, IssueProvider context) {
    return tryFill(target, (LinkDescriptor) value, context);
  }
}
