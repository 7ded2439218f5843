package app.issue;

import java.util.Set;

/**
 * Accepts the items that are among the values stored for the matching issue.
 */
class SetFilter extends AbstractFilter {
  final FieldValuesRefresher owner;
  private final Set values;

  SetFilter(FieldValuesRefresher owner, Set values) {
    this.owner = owner;
    this.values = values;
  }

  public boolean accepts(Object item) {
    return values.contains(item);
  }
}
