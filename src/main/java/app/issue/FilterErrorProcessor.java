package app.issue;

/**
 * Told of a filter's value that cannot be resolved.
 */
public interface FilterErrorProcessor {
  void onError(FieldValue2 value, String message);
}
