package app.issue;

/**
 * Field models for text.
 */
class TextModels {
  /**
   * A model that shows the given text and reads nothing from an item.
   */
  public static FieldModel constant(final String text) {
    return new FieldModel() {
      public ValueSource getSource() {
        return ValueSource.EMPTY;
      }

      public String toString() {
        return text;
      }
    };
  }
}
