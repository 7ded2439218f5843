/*
 * Adapts the Object-keyed reader callbacks to strings: initialize, getKey and applyChanges cast
 * the key to String and delegate to string hooks. A key maps to itself. onSetString and
 * checkString assert false, so with assertions enabled a call fails; with assertions disabled,
 * nothing is set and no change is reported.
 */
package app.issue;

class StringFieldHandler extends ArtifactReader {

  public StringFieldHandler(Artifact attribute, LinkedFieldDescriptor context) {
    super(attribute, context);
  }

  public void onSetString(ArtifactSink sink, String valueKey, IssueProvider valueResolver) {
    assert false : valueKey;
  }

  public String identity(String key) {
    return key;
  }

  public boolean checkString(ArtifactSink sink, String key, IssueProvider valueResolver) {
    assert false : key;
    return false;
  }

  @Override
  public void initialize(ArtifactSink sink, Object key, IssueProvider valueResolver) {
    onSetString(sink, (String) key, valueResolver);
  }

  @Override
  public Object getKey(Object key) {
    return identity((String) key);
  }

  @Override
  public boolean applyChanges(ArtifactSink sink, Object key, IssueProvider valueResolver) {
    return checkString(sink, (String) key, valueResolver);
  }
}
