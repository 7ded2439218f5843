package app.issue;

/**
 * A link type found by a LinkTypeSource.
 */
public interface LinkTypeRef {
  ArtifactLink getLinkType();
}
