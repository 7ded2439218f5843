/*
 * Builds a multi-value search filter on a custom field from a selected value and its ancestors,
 * walking parent links and collecting display names; the untyped createCondition casts its value
 * to ArtifactValue.
 */
package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

class ParentChainRenderer implements SearchOperators {
  private static final boolean assertionsOff = !FieldEditors.class.desiredAssertionStatus();

  public BaseMarker createCondition(IssueFieldContext fieldContext, CustomFieldAttributes attrs, Artifact selectedType, ArtifactValue artifactValue, CustomFieldHandler handler) {
    String fieldId = attrs.getCustomFieldId(selectedType);
    List<String> values = Collections15.arrayList();
    SelectTypeField sb = attrs.selectType;
    // walks up the parent chain, collecting names from the root down
    while (artifactValue != null) {
      String value = sb.displayName(artifactValue);
      if (value == null) return null;
      // Example: C under B under A yields [A, B, C]. A value without a display name makes the
      // whole condition null, and an empty list can only come from a null starting value.
      values.add(0, value);
      Artifact parent = sb.parentOf(artifactValue);
      artifactValue = parent != null ? parent.getHistory().getCurrent() : null;
    }
    if (values.size() == 0) {
      if (!assertionsOff) throw new AssertionError();
      return null;
    }
    return FilterFactory.createMultiFieldFilter(fieldId, values);
  }

  @Override
  public BaseMarker createCondition(IssueFieldContext fieldContext, CustomFieldAttributes attrs, Artifact selectedType, Object value, CustomFieldHandler handler) {
    return createCondition(fieldContext, attrs, selectedType, (ArtifactValue) value, handler);
  }
}
