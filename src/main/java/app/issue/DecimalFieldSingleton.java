/*
 * Single shared decimal value type whose values are BigDecimal. It offers an equals search
 * operator but no less-than or greater-than operator, and it casts values to BigDecimal before
 * comparing or formatting them.
 */
package app.issue;

import java.math.BigDecimal;

import org.almworks.util.TypedKey;

class DecimalFieldSingleton extends DecimalType {
  static final DecimalFieldSingleton INSTANCE = new DecimalFieldSingleton();

  private DecimalFieldSingleton() {
    super(ValueTypes.DECIMAL);
  }

  @Override
  public SearchOperators getStore(TypedKey key) {
    // Returning null for the ordering keys means no such operator is offered for this type.
    if(SearchOperators.numLessKey == key || SearchOperators.numGreaterKey == key) {
      return null;
    }
    if(SearchOperators.numEqualsKey == key) {
      // A new DecimalValueConverter is made on each request for the equals key.
      return createEqualsOperator();
    }
    return super.getStore(key);
  }

  private SearchOperators createEqualsOperator() {
    return new DecimalValueConverter(this);
  }

  @Override
  public boolean valuesEqual(Comparable left, Comparable right, ConfiguredField field) {
    return super.valuesEqual((BigDecimal) left, (BigDecimal) right, field);
  }

  @Override
  protected String formatValue(Comparable object) {
    return super.format((BigDecimal) object);
  }

  @Override
  public boolean valuesEqual(Object left, Object right, ConfiguredField field) {
    return super.valuesEqual((BigDecimal) left, (BigDecimal) right, field);
  }
}
