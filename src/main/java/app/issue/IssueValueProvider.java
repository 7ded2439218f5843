/*
 * A field adapter and view factory that reads, normalizes and writes one issue value through
 * artifact sinks.
 */
package app.issue;

public interface IssueValueProvider extends FieldAdapter, ViewFactory2 {
  void writeValue(ArtifactSink w, Object value, IssueProvider service);

  Artifact getSource();

  @Override
  Object normalizeObject(Object value);

  Object readValue(ArtifactValue issue);
}
