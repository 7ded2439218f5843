/*
 * Forwards each of its six overridden IssueValueProvider methods unchanged to the provider given
 * at construction and returns that provider's results as they are. It adds no state or checks, so
 * a null delegate fails only at the first forwarded call.
 */
package app.issue;

public class DelegatingValueHandler implements IssueValueProvider {
  private final IssueValueProvider delegate;

  public DelegatingValueHandler(IssueValueProvider delegate) {
    this.delegate = delegate;
  }

  @Override
  public Object normalizeObject(Object value) {
    return delegate.normalizeObject(value);
  }

  @Override
  public void writeValue(ArtifactSink slot, Object value, IssueProvider actor) {
    delegate.writeValue(slot, value, actor);
  }

  @Override
  public Artifact getSource() {
    return delegate.getSource();
  }

  @Override
  public Object readValue(ArtifactValue slot) {
    return delegate.readValue(slot);
  }

  @Override
  public ArtifactValue createBinding(Object value, ContextHolder ch) {
    return delegate.createBinding(value, ch);
  }

  @Override
  public boolean storeFieldsObject(ArtifactSink destinationStore, Object mapped, IssueProvider rootActor) {
    return delegate.storeFieldsObject(destinationStore, mapped, rootActor);
  }
}
