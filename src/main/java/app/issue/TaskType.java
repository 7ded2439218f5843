package app.issue;

/**
 * The kind of a new item created in a store session.
 */
public enum TaskType {
  DEFAULT, COMMENT, LINK
}
