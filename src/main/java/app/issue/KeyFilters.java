package app.issue;

import java.util.Set;

/**
 * Search filters on item keys.
 */
public class KeyFilters {
  private KeyFilters() {
  }

  /**
   * Passes the items whose value of the attribute is one of the keys.
   */
  public static FilterResult restrictTo(Artifact attribute, Set keys) {
    return new AttributeFilter(attribute, keys);
  }
}
