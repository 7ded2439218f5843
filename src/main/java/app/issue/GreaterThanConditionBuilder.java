/*
 * Builds a single-field filter keyed by the custom field id plus ':lessThan' or ':greaterThan',
 * chosen by the flag. Its value is the BigDecimal formatted by StringUtils2, and a null value
 * yields no condition.
 */
package app.issue;

import java.math.BigDecimal;

class GreaterThanConditionBuilder implements SearchOperators {
  final boolean lessThan;
  final DecimalOperations field;

  GreaterThanConditionBuilder(DecimalOperations field, boolean lessThan) {
    this.field = field;
    this.lessThan = lessThan;
  }

  @Override
  public BaseMarker createCondition(IssueFieldContext metadata, CustomFieldAttributes fieldMapper, Artifact field, Object value, CustomFieldHandler entity) {
    if (value == null)
      return null;
    return FilterFactory.createSingleFieldFilter(fieldMapper.getCustomFieldId(field) + ":" + (lessThan ? "lessThan" : "greaterThan"), StringUtils2.format((BigDecimal) value));
  }
}
