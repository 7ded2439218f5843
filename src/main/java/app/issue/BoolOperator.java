package app.issue;

/**
 * How the parts of a composite filter are joined.
 */
public enum BoolOperator {
  AND,
  OR
}
