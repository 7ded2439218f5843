/*
 * Decimal field type that supplies its own less-than and greater-than search operators and casts
 * values to BigDecimal before formatting or comparing them. getStore sends the two range keys to a
 * new GreaterThanConditionBuilder, flagged true for less-than. It passes every other key to the
 * superclass.
 */
package app.issue;

import java.math.BigDecimal;

import org.almworks.util.TypedKey;

class DecimalOperations extends DecimalType {
  static final DecimalOperations DEFAULT = new DecimalOperations(DecimalSplitCalculator.INSTANCE);
  static final boolean assertionsDisabled = !DecimalType.class.desiredAssertionStatus();

  DecimalOperations(DecimalSplitCalculator splitCalculator) {
    super(splitCalculator);
  }

  @Override
  public SearchOperators getStore(TypedKey operation) {
    if (SearchOperators.numLessKey == operation || SearchOperators.numGreaterKey == operation)
      return createFor(SearchOperators.numLessKey == operation);
    // With assertions enabled, asking for the equals operator fails here; with them off, the
    // request falls through to the superclass like any other key.
    if (!assertionsDisabled && SearchOperators.numEqualsKey == operation)
      throw new AssertionError();
    else
      return super.getStore(operation);
  }

  private SearchOperators createFor(boolean less) {
    return new GreaterThanConditionBuilder(this, less);
  }

  @Override
  public boolean valuesEqual(Comparable value1, Comparable value2, ConfiguredField field) {
    return super.valuesEqual((BigDecimal) value1, (BigDecimal) value2, field);
  }

  @Override
  protected String formatValue(Comparable value) {
    return super.format((BigDecimal) value);
  }

  @Override
  public boolean valuesEqual(Object value1, Object value2, ConfiguredField field) {
    return super.valuesEqual((BigDecimal) value1, (BigDecimal) value2, field);
  }
}
