package app.issue;

/**
 * Fetches one field's values for a value source, handing the loader to the callback.
 */
public interface FieldAccessor {
  void fetch(ValueSource source, CellSink callback);

  ValueLoader getDefaultLoader();
}
