package app.issue;

/**
 * Takes the values of a field as they are loaded.
 */
public interface ValueSink {
  void add(Object value);
}
