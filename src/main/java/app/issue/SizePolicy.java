package app.issue;

/**
 * Whether a column keeps its width when the table is resized or takes a share of the change.
 */
public enum SizePolicy {
  FIXED, FLEXIBLE
}
