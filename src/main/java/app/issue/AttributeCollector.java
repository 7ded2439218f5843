package app.issue;

/**
 * Collects the attributes that a view of an issue reads, with how each is shown and whether it
 * can be edited. An attribute is given by its artifact or by its key.
 */
public interface AttributeCollector {
  Artifact getArtifacts();

  boolean contains(Object attribute);

  boolean isAdded(Object attribute);

  void add(Object... attributes);

  void addText(boolean multiline, Object... attributes);

  void addReferences(Object... attributes);

  void addDate(Object attribute);

  void addDuration(Object attribute);

  void markEditable(Object... attributes);

  void setUpdatedAttribute(Object attribute);
}
