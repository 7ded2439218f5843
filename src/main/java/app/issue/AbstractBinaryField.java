package app.issue;

/**
 * A value of an item kept as raw bytes under the attribute of a field: subclasses read the bytes
 * that an item holds and decode them through the codec of the field's type.
 */
abstract class AbstractBinaryField {
  private final Artifact binding;

  protected AbstractBinaryField(Artifact binding) {
    this.binding = binding;
  }

  /**
   * The field that the bytes are kept under.
   */
  protected FieldType getValueType() {
    return (FieldType) binding;
  }

  protected abstract Object decode(LoadContext context, byte[] bytes);
}
