package app.issue;

import java.util.List;

import org.almworks.util.detach.Lifespan;

/**
 * Narrows the values offered for a field to those that suit the selected issues.
 */
public interface SortOrder {
  /**
   * Offers every value.
   */
  SortOrder DEFAULT = new SortOrder() {
    public FilterResult bind(Lifespan life, FilterResult viewer, IssueSelection selection) {
      return viewer;
    }

    public List filter(List values, IssueSelection selection) {
      return values;
    }
  };

  /**
   * Returns a viewer that shows only the suitable values of viewer while life lasts.
   */
  FilterResult bind(Lifespan life, FilterResult viewer, IssueSelection selection);

  List filter(List values, IssueSelection selection);
}
