package app.issue;

import java.util.Collection;

/**
 * Collects the attributes that a view of some artifacts reads, with how each is shown and whether
 * it can be edited.
 */
public interface AttributeCollector {
  Collection getArtifacts();

  boolean contains(Artifact attribute);

  boolean isAdded(Artifact attribute);

  void add(Artifact... attributes);

  void addText(boolean multiline, Artifact... attributes);

  void addReferences(Artifact... attributes);

  void addDate(Artifact attribute);

  void addDuration(Artifact attribute);

  void markEditable(Artifact... attributes);

  void setUpdatedAttribute(Artifact attribute);
}
