/*
 * Accepts an artifact value that has a negative index or any last-server artifact, and rejects
 * null values and values with neither.
 */
package app.issue;

/*package*/ class NoEstimateFilter extends AbstractFilter<ArtifactValue> {
  final CommentAttributes owner;

  NoEstimateFilter(CommentAttributes owner) {
    this.owner = owner;
  }

  @Override
  public boolean accepts(ArtifactValue artifactValue) {
    if (artifactValue == null)
      return false;
    Integer index = (Integer) owner.index.getValue(artifactValue);
    Artifact lastServer = (Artifact) owner.lastServer.getValue(artifactValue);
    return (index != null && index.intValue() < 0) || lastServer != null;
  }
}
