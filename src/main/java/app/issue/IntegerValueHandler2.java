/*
 * Reads an issue's Integer id from an artifact through the provider's id field. The Object-typed
 * overrides cast to Integer and forward to the typed methods, so a non-Integer value throws
 * ClassCastException.
 */
package app.issue;

class IntegerValueHandler2 implements IssueValueProvider {
  final AbstractMappedEntityProvider provider;

  IntegerValueHandler2(AbstractMappedEntityProvider provider) {
    this.provider = provider;
  }

  public void writeValue(ArtifactSink sink, Integer value, IssueProvider issueProvider) {
    // Fails the assertion when assertions are on; otherwise does nothing.
    assert false : sink + " " + value;
  }

  public Integer normalize(Integer value) {
    return value;
  }

  @Override
  public Artifact getSource() {
    return provider.rootLevel;
  }

  @Override
  public Integer readValue(ArtifactValue artifact) {
    return (Integer) provider.idField.getValue(artifact);
  }

  public ArtifactValue createValue(Integer value, ContextHolder store) {
    // With assertions off this returns null.
    assert false : value + " " + store;
    return null;
  }

  /**
   * Depends only on whether the provider can write to the sink; the value and the issue provider
   * are not consulted.
   */
  public boolean acceptsValue(ArtifactSink sink, Integer value, IssueProvider issueProvider) {
    return provider.canWrite(sink);
  }

  @Override
  public void writeValue(ArtifactSink sink, Object value, IssueProvider issueProvider) {
    writeValue(sink, (Integer) value, issueProvider);
  }

  @Override
  public Object normalizeObject(Object value) {
    return normalize((Integer) value);
  }

  @Override
  public ArtifactValue createBinding(Object value, ContextHolder store) {
    return createValue((Integer) value, store);
  }

  @Override
  public boolean storeFieldsObject(ArtifactSink sink, Object value, IssueProvider issueProvider) {
    return acceptsValue(sink, (Integer) value, issueProvider);
  }
}
