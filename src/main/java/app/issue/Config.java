package app.issue;

/**
 * Settings of the program given at its start, as system properties.
 */
class Config {
  /**
   * A value that is missing or not a number gives the default.
   */
  public static int getInt(String name, int defaultValue) {
    return Integer.getInteger(name, defaultValue).intValue();
  }
}
