package app.issue;

/**
 * The two ends of a link being filtered, and the field values that the filter writes for it.
 */
public interface FilterParams {
  Artifact getSource();

  Artifact getTarget();

  void put(Artifact field, Object value);
}
