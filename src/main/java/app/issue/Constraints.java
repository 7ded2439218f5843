package app.issue;

/**
 * Stand-in for the host program's default constraints that its filter pipeline joins with every
 * query (see FilterOps); here they let every item through.
 */
public class Constraints {
  public static final Constraint PRIMARY = new Constraint(Expression.EMPTY);
  public static final Constraint SECONDARY = new Constraint(Expression.EMPTY);

  private Constraints() {
  }
}
