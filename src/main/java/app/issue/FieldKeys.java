package app.issue;

/**
 * The stored attribute items of fields.
 */
public final class FieldKeys {
  /**
   * The attribute under which the field's values are stored.
   */
  public static Artifact keyOf(FieldSpec field) {
    return field.getBinding().getKey2();
  }
}
