package app.issue;

/**
 * What a refresh of a connection is for: its synchronized state, or the views that show its
 * issues.
 */
public enum RefreshType {
  SYNC, VIEW
}
