package app.issue;

/**
 * Rewrites one constraint of a query, or returns null to leave it as it is.
 */
public interface ConstraintRewriter {
  Constraint filter(Constraint value);
}
