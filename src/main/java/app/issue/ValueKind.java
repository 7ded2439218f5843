package app.issue;

/**
 * What a column's values are, which decides how they are compared and shown.
 */
public enum ValueKind {
  ARTIFACT, KEY, LIST, PLAIN, STRING, TEXT
}
