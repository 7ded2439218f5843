package app.issue;

/**
 * How a column aligns its values; DEFAULT follows the kind of value, such as right for numbers.
 */
public enum Alignment implements SearchSource {
  DEFAULT, LEFT
}
