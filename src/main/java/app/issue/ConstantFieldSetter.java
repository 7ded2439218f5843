/*
 * A field change that writes one fixed value under one key into the editor and takes no part in
 * keys, matching, request writing or sync.
 */
package app.issue;

import java.util.Map;

public class ConstantFieldSetter implements FieldChange {
  private final Artifact key;
  private final Object value;

  public ConstantFieldSetter(Artifact key, Object value) {
    this.key = key;
    this.value = value;
  }

  @Override
  public void apply(ArtifactSink editor, IssueBuilder builder, IssueProvider provider) {
    editor.set(key, value);
  }

  @Override
  public String getKey() {
    // getKey is not meant to be called: with assertions on this fails naming the key and value;
    // otherwise it returns an empty string.
    assert false : key + "=" + value;
    return "";
  }

  @Override
  public boolean matches(FieldValue fieldValue, Map queryValues) {
    return false;
  }

  @Override
  public void writeTo(IssueRequestParams params, Map attributes, ArtifactValue remoteAttributeSet) {
    assert !attributes.containsKey(key) : key + " " + value;
  }

  @Override
  public void applyTo(SyncState services, ArtifactSink bean, IssueSession session) {
  }
}
