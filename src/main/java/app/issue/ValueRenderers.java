package app.issue;

/**
 * Value writers that do not depend on the value.
 */
class ValueRenderers {
  /**
   * Writes the text whatever the value is.
   */
  /**
   * The same value in the given style.
   */
  public static DisplayValue withStyle(RenderStyle style, DisplayValue value) {
    return new DisplayValue(value.getValue(), style);
  }

  public static ValueWriter fixed(final String text) {
    return new ValueWriter() {
      public void write(OutputFormat format, TextSink sink, Object value) {
        sink.append(text);
      }
    };
  }
}
