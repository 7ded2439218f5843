package app.issue;

/**
 * How a model's local value is merged with a changed server value.
 */
public enum MergePolicy {
  NONE
}
