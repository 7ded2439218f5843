package app.issue;

import java.util.Collection;

/**
 * Stand-in for the host program's constraint that keeps the given field keys out of a query, which
 * its filter pipeline joins with it (see FilterOps); here it lets every item through.
 */
class ExcludeConstraint extends Constraint {
  ExcludeConstraint(Collection fieldKeys) {
    super(Expression.EMPTY);
  }
}
