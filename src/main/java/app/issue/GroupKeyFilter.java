package app.issue;

class GroupKeyFilter extends AbstractFilter {
  final Artifact groupKey;
  final SecurityGroupProvider owner;

  GroupKeyFilter(SecurityGroupProvider owner, Artifact groupKey) {
    this.owner = owner;
    this.groupKey = groupKey;
  }

  @Override
  public boolean matches(ScopedSetting value) {
    return FieldUtils.isSameItem(value.getScope(), groupKey);
  }
}
