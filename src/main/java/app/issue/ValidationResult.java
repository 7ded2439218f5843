package app.issue;

/**
 * Whether an action can run where it is offered: it runs, it is shown but cannot run, or it is
 * not shown at all.
 */
public enum ValidationResult {
  ENABLED,
  DISABLED,
  INVISIBLE
}
