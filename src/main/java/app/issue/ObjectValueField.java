package app.issue;

import org.almworks.util.Util;

/**
 * Field whose value is read through the summary binding of the setup.
 */
final class ObjectValueField extends AbstractValueFieldKey<String> {
  private FieldBinding valueSource;

  ObjectValueField(String id) {
    super(id);
  }

  @Override
  public void setup(IssueFieldContext setup) {
    valueSource = setup.fieldBindings.summaryField;
  }

  public String loadValue(ArtifactValue issue) {
    // setup must run first to set the binding.
    assert valueSource != null;
    return TextValue.textOf((TextValue) valueSource.get(issue));
  }

  @Override
  public boolean valuesEqual(String key1, String key2) {
    return Util.equals(key1, key2);
  }

  @Override
  public Object readValue(ArtifactValue issue) {
    return loadValue(issue);
  }
}
