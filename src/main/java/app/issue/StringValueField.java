package app.issue;

import org.almworks.util.Util;

/**
 * A field key that reads the description binding chosen in setup and returns it as a String;
 * values are compared with Util.equals.
 */
final class StringValueField extends AbstractValueFieldKey<String> {
  private FieldBinding valueSource;

  StringValueField(String id) {
    super(id);
  }

  @Override
  public void setup(IssueFieldContext setup) {
    valueSource = setup.fieldBindings.descriptionField;
  }

  public String loadString(ArtifactValue issue) {
    // setup must run first to set the binding.
    assert valueSource != null;
    // The binding's value must be a String or null, otherwise this cast throws ClassCastException.
    return (String) valueSource.get(issue);
  }

  @Override
  public boolean valuesEqual(String key1, String key2) {
    return Util.equals(key1, key2);
  }

  @Override
  public Object readValue(ArtifactValue issue) {
    return loadString(issue);
  }
}
