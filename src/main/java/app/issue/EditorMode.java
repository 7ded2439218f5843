package app.issue;

/**
 * The mode a person editor starts in.
 */
public enum EditorMode {
  DEFAULT
}
