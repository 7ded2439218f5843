package app.issue;

/**
 * Reads one attribute of an item's current version as a value of the given class.
 */
public class AttributeAccessor {
  private final Artifact attribute;
  private final Class valueClass;

  public AttributeAccessor(Artifact attribute, Class valueClass) {
    this.attribute = attribute;
    this.valueClass = valueClass;
  }

  /**
   * Null for a null item or an unset attribute.
   */
  public Object getValue(Artifact item) {
    if (item == null)
      return null;
    ArtifactValue current = item.getHistory().getCurrent();
    return current == null ? null : current.get(attribute, valueClass);
  }
}
