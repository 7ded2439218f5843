package app.issue;

import org.almworks.util.Util;

/**
 * Field whose value is read through the object binding of the setup.
 */
final class ObjectValueField extends AbstractValueFieldKey<Value> {
  private FieldBinding valueSource;

  ObjectValueField(String id) {
    super(id);
  }

  @Override
  public void setup(IssueFieldContext setup) {
    valueSource = setup.fieldBindings.objectBinding;
  }

  public Value loadValue(ArtifactValue issue) {
    // setup must run first to set the binding.
    assert valueSource != null;
    return (Value) valueSource.get(issue);
  }

  @Override
  public boolean valuesEqual(Value key1, Value key2) {
    return Util.equals(key1, key2);
  }

  @Override
  public Object readValue(ArtifactValue issue) {
    return loadValue(issue);
  }
}
