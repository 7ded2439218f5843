package app.issue;

import java.util.Map;

/**
 * Puts one fixed value into the editor and plays no part in filtering, key lookup or copying.
 */
public class ConstantFieldSetter implements FieldChange {
  private final Artifact key;
  private final Object value;

  public ConstantFieldSetter(Artifact key, Object value) {
    this.key = key;
    this.value = value;
  }

  @Override
  public void applyFields(IssueEditor editor, IssueBuilder builder, IssueProvider provider) {
    editor.set(key, value);
  }

  @Override
  public String getKey() {
    // Not expected to be called.
    assert false : key + "=" + value;
    return "";
  }

  @Override
  public boolean matchesFilter(FieldValue fieldValue, Map queryValues) {
    return false;
  }

  @Override
  public void applyMapping(IssueRequestParams params, Map attributes, ArtifactValue remoteAttributeSet) {
    // The mapping must not already contain this key.
    assert !attributes.containsKey(key) : key + " " + value;
  }

  @Override
  public void copyFieldValues(ServiceLocator services, IssueEditor bean, IssueSession session) {
  }
}
