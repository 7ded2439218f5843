/*
 * Value field key for FieldValue objects: reading takes the artifact's field value, asserting it
 * is non-null, and equality is decided by Util.equals.
 */
package app.issue;

import org.almworks.util.Util;

final class ObjectFieldHandler extends ValueFieldKey<FieldValue> {
  ObjectFieldHandler(String name) {
    super(name);
  }

  public FieldValue getValue(ArtifactValue value) {
    FieldValue item = value.getFieldValue();
    assert item != null : value;
    return item;
  }

  @Override
  public boolean valuesEqual(FieldValue first, FieldValue second) {
    return Util.equals(first, second);
  }

  @Override
  public Object readValue(ArtifactValue value) {
    return getValue(value);
  }
}
