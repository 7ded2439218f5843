/*
 * Contract for normalizing a value and writing its fields into an artifact sink with a boolean
 * result.
 */
package app.issue;

public interface FieldAdapter {
  Object normalizeObject(Object obj);

  boolean storeFieldsObject(ArtifactSink sink, Object obj, IssueProvider context);
}
