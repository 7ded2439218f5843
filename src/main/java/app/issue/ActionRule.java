package app.issue;

/**
 * Kinds of actions that a connection may allow or refuse.
 */
public enum ActionRule {
  DEFAULT, CREATE, UPLOAD, CREATE_LINK, WORKLOG
}
