/*
 * Turns a list condition into a single-field filter on the attribute's custom field id, with the
 * list items joined by single spaces, so [a, b] becomes "a b".
 */
package app.issue;

import java.util.List;

class MultiValueBuilder implements SearchOperators {
  public BaseMarker buildValue(IssueFieldContext ctx, CustomFieldAttributes csFields,
    Artifact attribute, List values, CustomFieldHandler handler)
  {
    String csId = csFields.getCustomFieldId(attribute);
    return FilterFactory.createSingleFieldFilter(csId, StringUtils2.join(values, " "));
  }

  @Override
  public BaseMarker createCondition(IssueFieldContext ctx, CustomFieldAttributes csFields,
    Artifact attribute, Object rawCondition, CustomFieldHandler handler)
  {
    // The raw condition must be a List; any other type fails this cast.
    return buildValue(ctx, csFields, attribute, (List) rawCondition, handler);
  }
}
