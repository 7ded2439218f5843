/*
 * Writes a reference field into an issue request by converting the bound artifact value to its
 * numeric id. With no bindings for the field, nothing is written unless createIfMissing is set.
 * When customType is given, it replaces the inherited sort order.
 */
package app.issue;

import java.util.Map;

class ConditionalFieldUpdater extends ReferenceField {
  final FieldBuilder owner;
  private static final boolean assertionsDisabled = !FieldBuilder.class.desiredAssertionStatus();
  // when set, an unbound field passes its original id on as a raw value
  final boolean createIfMissing;
  final SortOrder customType;

  ConditionalFieldUpdater(FieldBuilder owner, IssueField decorated, IssueRefField key,
                              AbstractNamedIdItem converter, String projectKeyField, String fieldName,
                              boolean hackCustomToBuiltIn, SortOrder customType)
  {
    super(decorated, key, converter, projectKeyField, fieldName);
    this.owner = owner;
    createIfMissing = hackCustomToBuiltIn;
    this.customType = customType;
  }

  @Override
  public void writeTo(IssueRequestParams params, Map bindingsMap, ArtifactValue mirror) {
    Bindings bindings = (Bindings) bindingsMap.get(getRef());
    if(bindings == null) {
      if(createIfMissing) {
        Integer id = getProjectId(mirror);
        if(id != null) {
          params.putRawValue(getField(), id);
        }
      }
      return;
    }
    // A bound field must carry a FieldValue, and the assertion message includes the bindings.
    FieldValue value = (FieldValue) bindings.get(FieldValue.class);
    if (!assertionsDisabled) {
      if (value == null) {
        throw new AssertionError(bindings + " " + this);
      }
    }
    AbstractNamedIdItem converter = getConverter();
    Integer id = converter.getIdFor(value.getArtifactValue());
    // A value the converter can't map to an id resets the field to -1 instead of leaving it unset.
    if(id == null) {
      params.resetInt(getField());
    } else {
      params.setValue(getField(), id);
    }
  }

  @Override
  public SortOrder getSortOrder() {
    return customType == null ? super.getSortOrder() : customType;
  }
}
