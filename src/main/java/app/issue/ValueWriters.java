package app.issue;

/**
 * Writers of plain values.
 */
public final class ValueWriters {
  private static final ValueWriter KEY_WRITER = new ValueWriter() {
    public void write(OutputFormat format, TextSink sink, Object value) {
      if (value != null)
        sink.append(String.valueOf(value));
    }
  };

  /**
   * Writes an issue key as it is, and nothing for no key.
   */
  public static ValueWriter keyWriter() {
    return KEY_WRITER;
  }
}
