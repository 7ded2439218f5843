/*
 * Base for providers that bind issue pointers to artifact values through a host entity provider.
 * Bindings resolve against a fixed, non-null context; writes set the host's name and hierarchy
 * fields; reads turn a binding back into a pointer through the host.
 */
package app.issue;

public abstract class BaseActionBinding implements IssueValueProvider {
  private final FieldValue context;
  final AbstractMappedEntityProvider host;

  protected BaseActionBinding(AbstractMappedEntityProvider host, FieldValue context) {
    this.host = host;
    assert context != null;
    this.context = context;
  }

  public ArtifactValue createBinding(IssuePointer pointer, ContextHolder cx) {
    return pointer.resolve(context, cx);
  }

  public FieldValue getContext() {
    return context;
  }

  protected void applyBinding(ArtifactSink binding, String name) {
    assert name != null;
    host.nameField.setValue(binding, name);
    host.hierarchyField.setValue(binding, getContext());
  }

  @Override
  public Artifact getSource() {
    return host.rootLevel;
  }

  @Override
  public IssuePointer readValue(ArtifactValue binding) {
    return host.createEntity(binding);
  }

  /**
   * Untyped entry point that casts, so a pointer that is not an IssuePointer fails with
   * ClassCastException.
   */
  @Override
  public ArtifactValue createBinding(Object pointer, ContextHolder cx) {
    return createBinding((IssuePointer) pointer, cx);
  }
}
