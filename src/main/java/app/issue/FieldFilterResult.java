package app.issue;

/**
 * The filter of a condition on one field of the items.
 */
public class FieldFilterResult implements FilterResult {
  private final Artifact field;

  public FieldFilterResult(Artifact field) {
    this.field = field;
  }

  public Artifact getField() {
    return field;
  }
}
