package app.issue;

/**
 * The value getter of a placeholder column: every row has the same value.
 */
class DummyValueGetter {
  final JiraQueryBuilder owner;
  final Artifact ownerKey;
  final KeyedColumnSource source;
  private final Object value;

  DummyValueGetter(JiraQueryBuilder owner, Artifact ownerKey, KeyedColumnSource source, Object value) {
    this.owner = owner;
    this.ownerKey = ownerKey;
    this.source = source;
    this.value = value;
  }

  public Object getValue(Object row) {
    return value;
  }
}
