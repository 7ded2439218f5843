package app.issue;

/**
 * Value writers that do not depend on the value.
 */
class ValueRenderers {
  /**
   * Writes the text whatever the value is.
   */
  public static ValueWriter fixed(final String text) {
    return new ValueWriter() {
      public void write(OutputFormat format, TextSink sink, Object value) {
        sink.append(text);
      }
    };
  }
}
