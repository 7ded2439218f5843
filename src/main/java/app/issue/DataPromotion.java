package app.issue;

/**
 * Whether a model's value is promoted into the stored issue data.
 */
public enum DataPromotion {
  NONE
}
