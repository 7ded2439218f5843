/*
 * Turns a decimal read from the context into a filter on the field, falling back to the parent's
 * filter when no value is present.
 */
package app.issue;

import java.math.BigDecimal;

class DecimalSplitCalculator extends ConstraintFactory {
  static final DecimalSplitCalculator INSTANCE = new DecimalSplitCalculator();

  @Override
  public FilterResult createFilter(Artifact field, SessionContext context) {
    BigDecimal value = readDecimal(context, valueKey);
    if (value != null)
      return Filters.combine(new FilterResult[]{NumberFilters.lowerBound(field, value), NumberFilters.upperBound(field, value)});
    else
      return super.createFilter(field, context);
  }
}
