/*
 * Builds a single-field filter holding a whole-day offset from now for a date custom field, under
 * the field id suffixed ":previous" or ":next"; the untyped createCondition casts to Date.
 */
package app.issue;

import java.util.Date;

class RelativeDateRenderer implements SearchOperators {
  private static final boolean assertionsOff = !DateFieldType.class.desiredAssertionStatus();
  final boolean previous;
  final DateFieldType owner;

  RelativeDateRenderer(DateFieldType dateFieldType, boolean isPrevious) {
    owner = dateFieldType;
    previous = isPrevious;
  }

  public BaseMarker renderDays(IssueFieldContext fieldContext, CustomFieldAttributes attrs, Artifact artifact, Date date, CustomFieldHandler customFieldHandler) {
    String id = attrs.getCustomFieldId(artifact) + ":" + (previous ? "previous" : "next");
    if (date == null) {
      if (!assertionsOff) throw new AssertionError(id);
      return null;
    }
    // Integer division truncates toward zero: a date 36 hours ahead gives 1, so "1d" for next and
    // "0d" for previous; one 36 hours ago gives -1, so "-1d" and "-2d".
    long days = (date.getTime() - System.currentTimeMillis()) / 86400000L;
    int offset = previous ? -1 : 0;
    return FilterFactory.createSingleFieldFilter(id, ((int) (days + offset)) + "d");
  }

  @Override
  public BaseMarker createCondition(IssueFieldContext fieldContext, CustomFieldAttributes attrs, Artifact artifact, Object value, CustomFieldHandler customFieldHandler) {
    return renderDays(fieldContext, attrs, artifact, (Date) value, customFieldHandler);
  }
}
