package app.issue;

/**
 * Values that a synchronizer keeps between its runs.
 */
public interface Cache {
  /**
   * Drops the kept values.
   */
  void clear();
}
