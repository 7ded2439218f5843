package app.issue;

/**
 * The kinds of hints a hint service keeps.
 */
public enum HintKind {
  GENERAL
}
