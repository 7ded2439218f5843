/*
 * Immutable key made of a name, an artifact and an integer index. Equality and the hash code cover
 * all three fields, so the key can be used in hashed maps and sets.
 */
package app.issue;

public class ArtifactKey {
  private final String name;
  private final Artifact artifact;
  private final int index;

  public ArtifactKey(String name, Artifact artifact, int index) {
    this.name = name;
    this.artifact = artifact;
    this.index = index;
  }

  public Artifact getArtifact() {
    return artifact;
  }

  public String getName() {
    return name;
  }

  public int getIndex() {
    return index;
  }

  @Override
  public String toString() {
    return name + " [" + index + "][" + artifact + "]";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ArtifactKey artifactKey = (ArtifactKey) o;

    // Two keys are equal only when the index, the artifact and the name all match. A null artifact
    // or name matches only another null.
    if (index != artifactKey.index) return false;
    if (artifact != null ? !artifact.equals(artifactKey.artifact) : artifactKey.artifact != null)
      return false;
    if (name != null ? !name.equals(artifactKey.name) : artifactKey.name != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result;
    // The hash uses the usual multiply-by-31 scheme over name, artifact and index, so it agrees
    // with equals.
    result = (name != null ? name.hashCode() : 0);
    result = 31 * result + (artifact != null ? artifact.hashCode() : 0);
    result = 31 * result + index;
    return result;
  }
}
