package app.issue;

import org.almworks.util.TypedKey;

/**
 * Field sets that are not backed by a connection.
 */
public class FieldSets {
  /**
   * The set of no fields: it has no notifier, no sink and no services.
   */
  public static final FieldSet EMPTY = new FieldSet() {
    public Notifier getNotifier() {
      return null;
    }

    public ArtifactSink getSink() {
      return null;
    }

    public Object fetchValue(TypedKey role) {
      return null;
    }
  };
}
