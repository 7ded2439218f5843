package app.issue;

/**
 * How a result finds the context of its values: BY_REF looks the context item up by its ref,
 * PLAIN takes the context as it is given.
 */
public enum ContextFactory {
  BY_REF,
  PLAIN
}
