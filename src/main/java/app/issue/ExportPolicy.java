package app.issue;

/**
 * Whether a model's value is exported with the issue.
 */
public enum ExportPolicy {
  NEVER
}
