package app.issue;

/**
 * Reads of the defaults that a new issue's fields are set up with.
 */
final class DefaultsUtils {
  private DefaultsUtils() {
  }

  /**
   * Whether the context already takes the field among its defaults, so that its value is kept as
   * it is.
   */
  static boolean isSet(DefaultsContext context, Artifact field) {
    return context.contains(field);
  }
}
