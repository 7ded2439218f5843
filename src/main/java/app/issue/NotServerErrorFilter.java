/*
 * Accepts every status code except null and 500, e.g. 404 passes but 500 does not.
 */
package app.issue;

final class NotServerErrorFilter extends AbstractFilter<Integer> {
  @Override
  public boolean accepts(Integer code) {
    return code != null && code.intValue() != 500;
  }
}
