/*
 * Renders a user value as a column value, returning the owner's unassigned entry for unassigned
 * values. Otherwise it shows the login name and sorts by login and then display name through a
 * 'login#name' key.
 */
package app.issue;

class OwnerValueType implements FieldType3 {
  final UserGroupField owner;

  OwnerValueType(UserGroupField owner) {
    this.owner = owner;
  }

  @Override
  public ColumnValue createValue(FieldValue value, RenderContext draw) {
    if (owner.isUnassigned(value))
      return owner.getUnassigned();

    ArtifactValue artifact = value.getArtifactValue();
    String loginName = (String) owner.getValue(ColumnKeys.idColumn, artifact);
    assert loginName != null : artifact;
    String name = (String) owner.nameBinding.getValue(artifact);
    return new ColumnValue(value, loginName, SortKey.of(loginName + "#" + name), name, null);
  }
}
