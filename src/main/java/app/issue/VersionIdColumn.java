/*
 * Maps version rows to issue pointers built from the version name and a numeric id. It also writes
 * each row's archived, released, release date and sequence values into the owner's fields, and
 * sets the default flag to true.
 */
package app.issue;

class VersionIdColumn extends IssueIdColumn {
  final VersionEditor owner;

  public VersionIdColumn(VersionEditor owner, FieldValue config) {
    super(owner, config);
    this.owner = owner;
  }

  @Override
  public IssuePointer getIssueRow(FieldValues value) {
    String id = (String) value.get(DefaultFilterSettings.secondaryKey);
    assert id != null : value;
    // A secondary key that is not a decimal int makes parseInt throw a NumberFormatException.
    return new IssuePointer(owner, (String) value.get(VersionFields.NAME), Integer.parseInt(id));
  }

  @Override
  public boolean writeRow(ArtifactSink sink, FieldValues value, IssueProvider baseline) {
    super.writeRow(sink, value, baseline);
    owner.defaultFlag.setValue(sink, Boolean.TRUE);
    // setOrUnsetValue receives the raw value, which may be null when the row lacks that field.
    owner.archivedField.setOrUnsetValue(sink, value.get(VersionFields.ARCHIVED));
    owner.releasedField.setOrUnsetValue(sink, value.get(VersionFields.RELEASED));
    owner.releaseDateField.setOrUnsetValue(sink, value.get(VersionFields.RELEASE_DATE));
    Long sequence = (Long) value.get(VersionFields.SEQUENCE);
    if (sequence == null) assert false : value;
    else {
      // Narrowing the long to an int; the assertion checks that nothing was lost, e.g. 5 stays 5,
      // while 2^32 + 5 would become 5 and fail the check.
      int i = (int) sequence.longValue();
      assert sequence.longValue() == i : sequence;
      owner.sequenceField.setValue(sink, Integer.valueOf(i));
    }
    return true;
  }
}
