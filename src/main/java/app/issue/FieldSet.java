package app.issue;

/**
 * The fields of a connection's issues with the services that store and announce their values.
 */
public interface FieldSet {
  Notifier getNotifier();

  ArtifactSink getSink();
}
