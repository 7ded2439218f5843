package app.issue;

final class MaxBoundFilter extends AbstractFilter<ChangeResult> {
  final ChangeResult limit;

  MaxBoundFilter(ChangeResult max) {
    limit = max;
  }

  @Override
  public boolean accepts(ChangeResult item) {
    // Accepts only items at or above limit. A null item is never accepted.
    return item != null && limit.compareTo(item) <= 0;
  }
}
