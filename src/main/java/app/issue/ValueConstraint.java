package app.issue;

import java.util.Collection;

/**
 * Stand-in for the host program's constraint to items that have values under the given field
 * keys, which its filter pipeline joins with a query (see FilterOps); here it lets every item
 * through.
 */
class ValueConstraint extends Constraint {
  ValueConstraint(Collection fieldKeys) {
    super(Expression.EMPTY);
  }
}
