/*
 * Gives callers one shared immutable empty list.
 */
package app.issue;

import java.util.Collections;
import java.util.List;

/**
 * Shared value lists.
 */
public class ValueLists {
  /**
   * Adding to it throws UnsupportedOperationException.
   */
  public static final List EMPTY = Collections.EMPTY_LIST;
}
