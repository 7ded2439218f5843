package app.issue;

/**
 * When loaded links are written to the store; NORMAL writes them as the load ends.
 */
public enum FlushPolicy {
  NORMAL
}
