package app.issue;

import org.almworks.util.Util;

/**
 * Builds the conditions of queries over stored issue values. In and and or, a missing or EMPTY
 * operand leaves the other one alone.
 */
public class CommandFactory {
  /**
   * The value under the attribute equals the given one. The flag tells whether the attribute holds
   * a reference to an item or a plain value; both are compared by equals.
   */
  public Constraint equalTo(final Object attribute, final Object value, boolean reference) {
    return new Constraint(new Expression() {
      public boolean matches(ArtifactValue item) {
        return Util.equals(item.get(attribute), value);
      }
    });
  }

  /**
   * The item has a value under the attribute.
   */
  public Constraint createFieldTerm(final Object attribute, boolean reference) {
    return new Constraint(new Expression() {
      public boolean matches(ArtifactValue item) {
        return item.get(attribute) != null;
      }
    });
  }

  public Constraint and(final Expression first, final Expression second) {
    if (isEmpty(first) || isEmpty(second))
      return new Constraint(isEmpty(first) ? orEmpty(second) : first);
    return new Constraint(new Expression() {
      public boolean matches(ArtifactValue item) {
        return first.matches(item) && second.matches(item);
      }
    });
  }

  public Constraint or(final Expression first, final Expression second) {
    if (isEmpty(first) || isEmpty(second))
      return new Constraint(isEmpty(first) ? orEmpty(second) : first);
    return new Constraint(new Expression() {
      public boolean matches(ArtifactValue item) {
        return first.matches(item) || second.matches(item);
      }
    });
  }

  public Constraint negate(Expression expression) {
    Constraint negated = new Constraint(orEmpty(expression));
    negated.negate();
    return negated;
  }

  private static boolean isEmpty(Expression expression) {
    return expression == null || expression == Expression.EMPTY;
  }

  private static Expression orEmpty(Expression expression) {
    return expression == null ? Expression.EMPTY : expression;
  }
}
