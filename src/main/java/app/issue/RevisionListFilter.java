/*
 * Accepts an operator only when it holds a value for the session context passed to the
 * constructor.
 */
package app.issue;

class RevisionListFilter extends AbstractFilter<FilterOperator> {
  final SessionContext key;
  final ListAttribute attribute;


  RevisionListFilter(ListAttribute attribute, SessionContext key) {
    this.attribute = attribute;
    this.key = key;
  }

  @Override
  public boolean accepts(FilterOperator emptyCopy) {
    return emptyCopy.hasValue(this.key);
  }
}
