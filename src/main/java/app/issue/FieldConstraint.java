package app.issue;

import java.util.regex.Pattern;

/**
 * The items whose text under a field is found by a pattern; an item without that text does not
 * match.
 */
public class FieldConstraint extends Constraint {
  private final Artifact field;

  FieldConstraint(final Artifact field, final Pattern condition) {
    super(new Expression() {
      public boolean matches(ArtifactValue item) {
        Object text = item.get(field);
        return text != null && condition.matcher(text.toString()).find();
      }
    });
    this.field = field;
  }

  /**
   * The filter of the field that the constraint is on.
   */
  public FilterResult getResult() {
    return new FieldFilterResult(field);
  }

  /**
   * The constraint that every item matches.
   */
  public static Constraint accept() {
    return new Constraint(new Expression() {
      public boolean matches(ArtifactValue item) {
        return true;
      }
    });
  }

  /**
   * The constraint that no item matches.
   */
  public static Constraint reject() {
    Constraint constraint = accept();
    constraint.negate();
    return constraint;
  }
}
