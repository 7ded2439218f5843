package app.issue;

import org.almworks.util.TypedKey;

/**
 * The fields of a connection's issues with the services that store and announce their values.
 */
public interface FieldSet {
  Notifier getNotifier();

  ArtifactSink getSink();

  /**
   * The service registered under the role, or null.
   */
  Object fetchValue(TypedKey role);
}
