package app.issue;

import java.math.BigDecimal;

/**
 * Search filters on a number attribute. Each filter also matches stored items: an item without a
 * number under the attribute never matches.
 */
public class NumberFilters {
  private NumberFilters() {
  }

  /**
   * Items whose number is at least the value.
   */
  public static FilterResult lowerBound(Artifact field, BigDecimal value) {
    return new Bound(field, value, true);
  }

  /**
   * Items whose number is at most the value.
   */
  public static FilterResult upperBound(Artifact field, BigDecimal value) {
    return new Bound(field, value, false);
  }

  static class Bound implements FilterResult, Expression {
    private final Artifact field;
    private final BigDecimal value;
    private final boolean lower;

    Bound(Artifact field, BigDecimal value, boolean lower) {
      this.field = field;
      this.value = value;
      this.lower = lower;
    }

    Artifact getField() {
      return field;
    }

    BigDecimal getValue() {
      return value;
    }

    boolean isLower() {
      return lower;
    }

    public boolean matches(ArtifactValue item) {
      Object stored = item.get(field);
      if (!(stored instanceof Number))
        return false;
      int order = new BigDecimal(stored.toString()).compareTo(value);
      return lower ? order >= 0 : order <= 0;
    }

    public String toString() {
      return (lower ? ">= " : "<= ") + value;
    }
  }
}
