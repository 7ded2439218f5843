package app.issue;

/**
 * Loaders shared by the field columns.
 */
class ValueLoaders {
  /**
   * Loads no values, so the column stays empty.
   */
  public static final ValueLoader NONE = new ValueLoader() {
  };
}
