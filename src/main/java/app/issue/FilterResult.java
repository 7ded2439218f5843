package app.issue;

import org.almworks.util.TypedKey;

/**
 * A node of a search filter. Filters are told apart by their kind and by the data found under
 * their keys.
 */
public interface FilterResult {
  /**
   * The filter that lets every issue through.
   */
  FilterResult ALL = new FilterResult() {
    public String toString() {
      return "ALL";
    }
  };

  /**
   * Marks a filter that cannot be turned into a server query.
   */
  TypedKey NOT_APPLICABLE = TypedKey.create("notApplicable");
}
