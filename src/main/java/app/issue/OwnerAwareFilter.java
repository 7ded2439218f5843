/*
 * Accepts an artifact only when the merger owner's id field has a stored value for it.
 */
package app.issue;

class OwnerAwareFilter extends AbstractFilter<Artifact> {
  final CommentMerger owner;

  OwnerAwareFilter(CommentMerger owner) {
    this.owner = owner;
  }

  @Override
  public boolean accepts(Artifact artifact) {
    return owner.owner.id.getStoredValue(artifact) != null;
  }
}
