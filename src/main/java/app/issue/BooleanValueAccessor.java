/*
 * Reads the value stored under this key in an ArtifactValue and casts it to Boolean, for both
 * getBooleanValue and readValue, and compares two Booleans through Util.equals.
 */
package app.issue;

import org.almworks.util.Util;

final class BooleanValueAccessor extends ValueFieldKey<Boolean> {
  BooleanValueAccessor(String text) {
    super(text);
  }

  public Boolean getBooleanValue(ArtifactValue value) {
    return (Boolean) value.get(this);
  }

  @Override
  public boolean valuesEqual(Boolean o1, Boolean o2) {
    return Util.equals(o1, o2);
  }

  @Override
  public Object readValue(ArtifactValue value) {
    return getBooleanValue(value);
  }
}
