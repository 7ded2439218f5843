/*
 * Turns a decimal search value into a single-field filter on a custom field. The untyped overload
 * casts its value to BigDecimal and delegates; the typed one resolves the field's id and formats
 * the number as the filter text.
 */
package app.issue;

import java.math.BigDecimal;

class DecimalValueConverter implements SearchOperators {
	final DecimalFieldSingleton factory;

	DecimalValueConverter(DecimalFieldSingleton decimalFieldSingleton) {
		this.factory = decimalFieldSingleton;
	}

	public BaseMarker createCondition(IssueFieldContext context, CustomFieldAttributes attributes, Artifact field, BigDecimal value, CustomFieldHandler objectField) {
		// A null value yields no condition at all, so callers must accept a null result.
		if (value == null)
			return null;
		String attr = attributes.getCustomFieldId(field);
		return FilterFactory.createSingleFieldFilter(attr, StringUtils2.format(value));
	}

	@Override
	public BaseMarker createCondition(IssueFieldContext context, CustomFieldAttributes attributes, Artifact field, Object value, CustomFieldHandler objectField) {
		// A value that is not a BigDecimal throws ClassCastException here rather than producing a
		// condition.
		return createCondition(context, attributes, field, (BigDecimal) value, objectField);
	}
}
