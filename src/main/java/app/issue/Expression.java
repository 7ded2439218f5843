package app.issue;

/**
 * A condition on stored issue values.
 */
public interface Expression {
  /**
   * Matches every value.
   */
  Expression EMPTY = new Expression() {
    public boolean matches(ArtifactValue value) {
      return true;
    }
  };

  boolean matches(ArtifactValue value);
}
