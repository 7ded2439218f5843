/*
 * Status field whose default value is a single "unknown" artifact made at construction. Its cached
 * result is a column labelled Unknown with sort key -1, and getIdFor reports -1 for it. Collected
 * updates join the base updates with a remainder built from the display column.
 */
package app.issue;

import org.almworks.util.Util;


public class UnknownStatusField extends IconicIssueType {
  public static final String UNKNOWN_LABEL = "Unknown";
  private final Artifact unknownId;

  public UnknownStatusField(FieldBuilder context) {
    super(context, IssueField.STATUS_ID, IssueField.STATUS, DEFAULT_ADD_ONS);
    unknownId = context.createSingleton("unknown");
  }
    
  public static UnknownStatusField create(ArtifactStore registry, final NameNode connection) {
    return new UnknownStatusField(FieldBuilder.create(registry, connection,
      "Status"));
  }

  public Artifact getUnknownId() {
    // getDefaultValue is overridden below, so both return the same unknown artifact.
    return getDefaultValue();
  }

  @Override
  public Artifact getDefaultValue() {
    return unknownId;
  }

  public ColumnValue getUnknownValue() {
    return getCachedResult();
  }

  @Override
  protected ColumnValue createResult(Artifact stored) {
    // Only the unknown artifact is expected here; the assertion checks this when assertions are
    // enabled.
    assert Util.equals(stored, unknownId);
    return new ColumnValue(unknownId, UNKNOWN_LABEL, SortKey.of(-1L), "_unknown_status_", null);
  }

  @Override
  public UpdateResult collectUpdates(IssueStore store, ProjectGroup project) {
    // The base updates are combined with the remainder of the stored values.
    return UpdateResult.of(
      super.collectUpdates(store, project),
      buildRemainder(store, project, getDisplayColumn()));
  }

  @Override
  public Integer getIdFor(ArtifactValue value) {
    // The unknown artifact is answered here with -1; every other value goes to the base lookup.
    if (Util.equals(value.getFieldValue(), unknownId))
      return -1;
    return super.getIdFor(value);
  }
}
