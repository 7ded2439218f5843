/*
 * Accepts a non-null Wcn only when it is greater than or equal to the limit.
 */
package app.issue;

final class MaxBoundFilter extends AbstractFilter<Wcn> {
  final Wcn limit;

  MaxBoundFilter(Wcn max) {
    limit = max;
  }

  @Override
  public boolean accepts(Wcn item) {
    return item != null && limit.compareTo(item) <= 0;
  }
}
