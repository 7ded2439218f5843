/*
 * Filters scoped settings, keeping those whose artifact value's CONNECTION attribute equals the
 * key given at construction.
 */
package app.issue;

import org.almworks.util.Util;


class GroupKeyFilter extends AbstractFilter<ScopedSetting> {
  final Artifact groupKey;
  final SecurityGroupProvider owner;

  GroupKeyFilter(SecurityGroupProvider owner, Artifact groupKey) {
    this.owner = owner;
    this.groupKey = groupKey;
  }

  @Override
  public boolean accepts(ScopedSetting value) {
    return Util.equals(value.getArtifact().getFieldValue().getArtifactValue().get(IssueAttributes.CONNECTION), groupKey);
  }
}
