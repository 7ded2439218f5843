package app.issue;

/**
 * Checks of conditions that the program relies on.
 */
public class Checks {
  /**
   * Fails with IllegalStateException when the condition is false.
   */
  public static void check(boolean condition) {
    if (!condition)
      throw new IllegalStateException();
  }
}
