package app.issue;

/**
 * Reads one attribute of an item's current version as a value of the given class.
 */
public class AttributeAccessor extends FieldBinding {
  public AttributeAccessor(Artifact attribute, Class valueClass) {
    super(attribute, valueClass, true);
  }
}
