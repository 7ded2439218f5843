/*
 * Marker object that carries one issue field, returned by getField.
 */
package app.issue;

public class FieldKeyHolder extends BaseMarker {
  private final IssueField field;

  public FieldKeyHolder(IssueField field) {
    this.field = field;
  }

  public IssueField getField() {
    return field;
  }
}
