package app.issue;

/**
 * The values of an issue's fields in one version of the issue, read through the connection's
 * field bindings.
 */
public class FieldState {
  private final IssueFields fields;
  private final ArtifactValue version;

  public FieldState(IssueFields fields, ArtifactValue version) {
    this.fields = fields;
    this.version = version;
  }

  /**
   * The value of the field in this version, or null.
   */
  public Object get(FieldBinding field) {
    return field.get(version);
  }

  public IssueFields getFields() {
    return fields;
  }
}
