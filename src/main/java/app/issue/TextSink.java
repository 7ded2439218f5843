package app.issue;

/**
 * Receives the text that a value writer writes.
 */
public interface TextSink {
  void append(String text);
}
