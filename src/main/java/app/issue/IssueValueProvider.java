package app.issue;

/**
 * Pairs reading and writing of one issue field value with adapting it for display.
 */
public interface IssueValueProvider extends FieldAdapter, ViewFactory2 {
  void writeValue(ArtifactSink w, Object value, ArtifactProvider service);

  Artifact getSource();

  @Override
  Object adapt(Object value);

  Object readValue(ArtifactValue issue);
}
