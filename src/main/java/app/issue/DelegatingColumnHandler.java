/*
 * Binding for IssuePointer values that writes a value by applying its key to the sink and returns
 * values unchanged on normalization. The generic Object methods cast to IssuePointer and delegate
 * to the typed ones.
 */
package app.issue;

class DelegatingColumnHandler extends BaseActionBinding {
  final ListValueField source;

  DelegatingColumnHandler(ListValueField source, FieldValue fieldValue) {
    super(source.owner, fieldValue);
    this.source = source;
  }

  public IssuePointer convert(IssuePointer value) {
    return value;
  }

  public void writePointer(ArtifactSink sink, IssuePointer value, IssueProvider context) {
    applyBinding(sink, value.key);
  }

  /**
   * Always reports success after applying the key.
   */
  public boolean tryWriteValue(ArtifactSink sink, IssuePointer value, IssueProvider context) {
    applyBinding(sink, value.key);
    return true;
  }

  @Override
  public void writeValue(ArtifactSink sink, Object value, IssueProvider context) {
    writePointer(sink, (IssuePointer) value, context);
  }

  @Override
  public Object normalizeObject(Object value) {
    return convert((IssuePointer) value);
  }

  @Override
  public boolean storeFieldsObject(ArtifactSink sink, Object value, IssueProvider context) {
    return tryWriteValue(sink, (IssuePointer) value, context);
  }
}
