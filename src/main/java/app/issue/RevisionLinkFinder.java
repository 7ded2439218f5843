/*
 * Converts an artifact into the set of keys that the cache holds for it under the field of the
 * loader given at construction.
 */
package app.issue;

import java.util.Set;

class RevisionLinkFinder extends FieldSetSource<Artifact, Set> {
  final JiraDependencyCache finder;
  final ResolvedSetLoader context;


  RevisionLinkFinder(ResolvedSetLoader trunkVcsDependency, JiraDependencyCache trunkVcsChangeFinder) {
    this.context = trunkVcsDependency;
    this.finder = trunkVcsChangeFinder;
  }

  @Override
  public Set convert(Artifact trunkVcsChangeArtifact) {
    return this.finder.getKeysFor(trunkVcsChangeArtifact, this.context.field);
  }
}
