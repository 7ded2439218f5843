/*
 * Resolves an integer id to an artifact; IssueArtifactHandler treats any non-null result as a
 * special artifact.
 */
package app.issue;

public interface ArtifactLookup {
  Artifact findArtifact(Integer id);
}
