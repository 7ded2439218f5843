package app.issue;

/**
 * Turns what an editor picked into the value that is written to the field: a pick that is no
 * value of the field, such as none, becomes the field's empty value.
 */
public class ModelMutator {
  private final FieldValue2 emptyValue;

  public ModelMutator(FieldValue2 emptyValue) {
    this.emptyValue = emptyValue;
  }

  public FieldValue2 toValue(Object picked) {
    return picked instanceof FieldValue2 ? (FieldValue2) picked : emptyValue;
  }
}
