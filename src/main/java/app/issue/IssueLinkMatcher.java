/*
 * Tests whether an artifact's issue reference is the target issue or lies beneath it. Starting
 * from the referenced artifact, it follows parentOf upward and returns true at the first artifact
 * that isSameItem reports as issueId. It returns false once the chain reaches null.
 */
package app.issue;

class IssueLinkMatcher implements Expression {
  final Artifact issue;
  final FieldValue issueId;
  final UnderRelation owner;

  IssueLinkMatcher(UnderRelation owner, Artifact issue, FieldValue issueId) {
    this.owner = owner;
    this.issue = issue;
    this.issueId = issueId;
  }

  public boolean matches(ArtifactValue obj) {
    Artifact subKey = (Artifact) obj.get(issue, Artifact.class);
    while (subKey != null) {
      if (FieldUtils.isSameItem(subKey, issueId)) return true;
      FieldValue id = subKey.getFieldValue();
      subKey = owner.descriptor.parentOf(id.getArtifactValue());
    }
    return false;
  }
}
