package app.issue;

/**
 * The artifact that a field's entries and results are registered under in the model registry.
 * Its configuration is its own stored value, whose attributes name the item that owns the field
 * under FieldAttributes.OWNER.
 */
public interface FieldKey extends Artifact {
  default FieldKey getConfig() {
    return this;
  }

  default ArtifactValue getAttributes() {
    return getFieldValue().getArtifactValue();
  }
}
