package app.issue;

/**
 * Tuning values read from the JVM's system properties (-Dname=value). A missing or malformed value
 * gives the default.
 */
public class SystemSettings {
  public static long getNumber(String name, long defaultValue) {
    String value = System.getProperty(name);
    if (value == null)
      return defaultValue;
    try {
      return Long.parseLong(value.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static int getInt(String name, int defaultValue) {
    return (int) getNumber(name, defaultValue);
  }

  /**
   * The value is kept within min..max.
   */
  public static int getInt(String name, int min, int max, int defaultValue) {
    return Math.max(min, Math.min(max, getInt(name, defaultValue)));
  }

  public static boolean getBoolean(String name, boolean defaultValue) {
    String value = System.getProperty(name);
    return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
  }

  public static boolean isEnabled(String name) {
    return getBoolean(name, false);
  }
}
