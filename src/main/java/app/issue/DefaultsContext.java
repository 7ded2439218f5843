package app.issue;

/**
 * The default values being set up for a new issue: which fields are present, which are reported
 * absent, their values, and the three versions they are taken from.
 */
public interface DefaultsContext {
  boolean contains(Artifact field);

  boolean notContains(Artifact field);

  void addValues(Artifact[] fields);

  void removeValues(Artifact[] fields);

  Object getValue(Artifact field);

  void setValue(Artifact field, Object value);

  ArtifactValue getValue1();

  ArtifactValue getValue2();

  ArtifactValue getValue3();

  ArtifactValue getSource();
}
