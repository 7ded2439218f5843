package app.issue;

/**
 * What a label migration writes: which stored issues still hold old label text, and how such an
 * issue's label values are written.
 */
public interface LabelMigrationSource {
  boolean hasLabelValue(ArtifactValue value);

  void applyValues(ArtifactSink sink, IssueSession session);
}
