package app.issue;

/**
 * Writes a value of a field as text in the given output format.
 */
public interface ValueWriter<T> {
  void write(OutputFormat format, TextSink sink, T value);
}
