package app.issue;

/**
 * Three values handed to a converter as one argument.
 */
class ValueTriple extends Triple {
  ValueTriple(Object first, Object second, Object third) {
    super(first, second, third);
  }
}
