package app.issue;

import org.almworks.util.TypedKey;

/**
 * Values that a local work log change carries besides its request parameters.
 */
class WorklogFields {
  /**
   * The time spent that the change sets, in milliseconds: the key that the change's values keep it
   * under (WorklogKeys).
   */
  public static final TypedKey TIME_SPENT_MILLISECONDS = WorklogKeys.TIME_SPENT_MILLISECONDS;
}
