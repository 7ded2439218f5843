package app.issue;

/**
 * A search condition that can be negated in place.
 */
public class Constraint implements SerializableCollection {
  private final Expression condition;
  private boolean negated;

  public Constraint(Expression condition) {
    this.condition = condition;
  }

  public void negate() {
    negated = !negated;
  }

  public boolean isNegated() {
    return negated;
  }

  public boolean matches(ArtifactValue value) {
    return condition.matches(value) != negated;
  }
}
