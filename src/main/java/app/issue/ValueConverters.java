package app.issue;

/**
 * The converters that selectors show their values through.
 */
class ValueConverters {
  /**
   * Shows each value as it is.
   */
  public static FieldSetSource standard() {
    return FieldSetSource.getDefault();
  }
}
