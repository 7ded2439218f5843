package app.issue;

/**
 * How a column shows the values of a list in one cell: a prefix, then the values with a separator
 * between them.
 */
final class Joiners {
  final String prefix;
  final String separator;

  private Joiners(String prefix, String separator) {
    this.prefix = prefix;
    this.separator = separator;
  }

  static Joiners join(String prefix, String separator) {
    return new Joiners(prefix, separator);
  }

  /**
   * No prefix, the values separated by a comma and a space.
   */
  static Joiners defaultJoin() {
    return join("", ", ");
  }
}
