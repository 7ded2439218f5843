package app.issue;

/**
 * Resolution field with an "unresolved" artifact that stands for issues without a resolution.
 */
public class ResolutionField extends IconicIssueType {
  private final Artifact unresolved;

  public ResolutionField(FieldBuilder builder, Artifact unresolved) {
    super(builder, IssueField.RESOLUTION_ID, IssueField.RESOLUTION, DEFAULT_ADD_ONS);
    this.unresolved = unresolved;
  }

  @Override
  public Artifact getDefaultValue() {
    return unresolved;
  }

  @Override
  protected ColumnValue createResult(Artifact artifact) {
    // Like the unset priority, the missing resolution uses item id -1 and a fixed key.
    return new ColumnValue(artifact.getFieldValue(), "Unresolved", SortKey.of(-1L), "_unresolved_", null);
  }
}
