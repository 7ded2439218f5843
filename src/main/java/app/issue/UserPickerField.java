/*
 * Person field handler for single-valued user pickers. It shows values through UserModels and uses
 * FieldEditors.emptyText as its empty value. getEditTarget looks up the user artifact for a
 * value's id in the edit context's store through the user search field and returns that artifact's
 * field value, or null when the store or the artifact is missing.
 */
package app.issue;

import org.almworks.util.Log;

final class UserPickerField extends AbstractPersonField {
  UserPickerField(String id) {
    super(id);
  }

  @Override
  protected UserGroupField getSearchSpec(CustomFieldAttributes context) {
    return context.getPersonFields().userField;
  }

  @Override
  protected boolean acceptsName(String customName) {
    return JiraFieldTypes.isMultiUserPicker(customName);
  }

  @Override
  public boolean isMultiValued() {
    return false;
  }

  @Override
  protected FieldModel createFieldModel(FieldValue2 value) {
    return UserModels.create(value);
  }

  @Override
  protected FieldModel getEmptyValue() {
    return FieldEditors.emptyText;
  }

  @Override
  public FieldValue getEditTarget(FieldValue2 value, EditContext target, ConfiguredField configuredField) {
    UserGroupField field = getSearchSpec(configuredField.getContext());
    IssueStore store = extractStore(target);
    // A missing store trips the assertion when assertions are enabled; otherwise it is logged with
    // a stack trace and null is returned.
    if (store == null) {
      assert false;
      Log.warn("no creator", new Throwable());
      return null;
    }
    // An id that findArtifact cannot resolve yields null rather than an exception.
    Artifact creator = field.findArtifact(value.getId(), store);
    return creator == null ? null : creator.getFieldValue();
  }
}
