package app.issue;

/**
 * Status field that adds an "unknown" value, kept under its own artifact rather than the base id.
 */
public class UnknownStatusField extends IconicIssueType {
  public static final String UNKNOWN_LABEL = "Unknown";
  private final Artifact unknownId;

  public UnknownStatusField(FieldBuilder context) {
    super(context, IssueField.STATUS_ID, IssueField.STATUS, ICON_SET);
    unknownId = context.createArtifact("unknown");
  }
    
  public static UnknownStatusField create(ItemRegistry registry, final ConnectionSettings connection) {
    return new UnknownStatusField(FieldBuilder.create(registry, connection,
      "Status"));
  }

  public Artifact getUnknownId() {
    // getId is overridden below, so this and getId return the same unknown artifact.
    return getId();
  }

  @Override
  public Artifact getId() {
    return unknownId;
  }

  public ColumnValue getUnknownValue() {
    return getFieldValue();
  }

  @Override
  protected ColumnValue createResult(Artifact stored) {
    // Only the unknown artifact is expected here.
    assert FieldUtils.same(stored, unknownId);
    return new ColumnValue(unknownId, UNKNOWN_LABEL, SortKey.of(-1L), "_unknown_status_", null);
  }

  @Override
  public UpdateResult collectUpdates(IssueStore store, ProjectGroup project) {
    // The base updates are combined with the remainder built from knownValues.
    return UpdateResult.of(
      super.collectUpdates(store, project),
      buildRemainder(store, project, knownValues));
  }

  @Override
  public Integer getIdFor(ValueRef value) {
    // The unknown status maps to id -1, and all others go to the base lookup.
    if (FieldUtils.same(value, unknownId))
      return -1;
    return super.getIdFor(value);
  }
}
