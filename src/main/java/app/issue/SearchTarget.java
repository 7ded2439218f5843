/*
 * Lists the kinds of person a search can target. fromName throws IllegalArgumentException for a
 * name that matches no constant.
 */
package app.issue;

public enum SearchTarget {
  EMPTY,
  CURRENT,
  USER,
  GROUP;

  public static SearchTarget[] copyValues() {
    // Returns a fresh array each call, so callers can change it freely.
    return (SearchTarget[]) values().clone();
  }

  public static SearchTarget fromName(String name) {
    return Enum.valueOf(SearchTarget.class, name);
  }
}
