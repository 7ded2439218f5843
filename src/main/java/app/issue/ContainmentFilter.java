/*
 * Tests whether an issue belongs to a set defined by included and excluded collections, where a
 * null collection counts as empty. create fills the two collections from the binding's descending
 * and ascending value sets for a selection.
 */
package app.issue;

import java.util.Collection;
import java.util.SortedSet;

import org.almworks.util.Collections15;

public class ContainmentFilter {
  private final Collection included;
  private final Collection excluded;

  private ContainmentFilter(Collection included, Collection excluded) {
    this.included = included != null ? included : Collections15.emptyCollection();
    this.excluded = excluded != null ? excluded : Collections15.emptyCollection();
  }

  /**
   * Null never matches and exclusion always wins. An empty filter matches every non-null issue;
   * otherwise the issue must be in the included set.
   */
  public boolean matches(Artifact issue) {
    if (issue == null)
      return false;
    if (excluded.contains(issue))
      return false;
    return isEmpty() || included.contains(issue);
  }

  public boolean isEmpty() {
    return included.isEmpty() && excluded.isEmpty();
  }

  public static ContainmentFilter create(IssueSelection selection, FieldBinding binding) {
    SortedSet descending = binding.getValuesDesc(selection);
    SortedSet ascending = binding.getValuesAsc(selection);
    return new ContainmentFilter(descending, ascending);
  }
}
