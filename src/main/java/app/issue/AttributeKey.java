/*
 * Pairs an attribute with one of its values as a fixed key; two keys are equal when both parts
 * match, so a key can index maps and sets.
 */
package app.issue;

import org.almworks.util.Util;

/**
 * An attribute together with a value of it, naming the item that holds that value.
 */
public final class AttributeKey {
  private final Artifact attribute;
  private final Object value;

  private AttributeKey(Artifact attribute, Object value) {
    this.attribute = attribute;
    this.value = value;
  }

  public static AttributeKey of(Artifact attribute, Object value) {
    return new AttributeKey(attribute, value);
  }

  public Artifact getAttribute() {
    return attribute;
  }

  public Object getValue() {
    return value;
  }

  public boolean equals(Object o) {
    if (!(o instanceof AttributeKey))
      return false;
    AttributeKey other = (AttributeKey) o;
    return Util.equals(attribute, other.attribute) && Util.equals(value, other.value);
  }

  public int hashCode() {
    // Null parts hash as 0, so a null attribute with a value hashing to 5 gives 0 * 31 + 5 = 5.
    return (attribute == null ? 0 : attribute.hashCode()) * 31 + (value == null ? 0 : value.hashCode());
  }

  public String toString() {
    return attribute + "=" + value;
  }
}
