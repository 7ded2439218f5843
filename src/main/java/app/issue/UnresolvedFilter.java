/*
 * Matches issues whose status artifact is not closed; an issue with no status does not match.
 */
package app.issue;

class UnresolvedFilter implements Expression {
  final ItemIndex index;

  UnresolvedFilter(ItemIndex index) {
    this.index = index;
  }

  public boolean matches(ArtifactValue value) {
    FieldValue status = (FieldValue) value.get(IssueAttributes.STATUS);
    if (status == null) return false;
    boolean resolved = status.getArtifactValue().isClosed();
    return !resolved;
  }
}
