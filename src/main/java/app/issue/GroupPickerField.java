/*
 * Person field handler for group pickers: it searches through the group field of the person
 * fields, reports a single value and shows values with the GROUP model.
 */
package app.issue;

final class GroupPickerField extends AbstractPersonField {

  GroupPickerField(String id) {
    super(id);
  }

  @Override
  protected UserGroupField getSearchSpec(CustomFieldAttributes context) {
    return context.getPersonFields().groupField;
  }

  @Override
  public boolean isMultiValued() {
    return false;
  }

  @Override
  protected boolean acceptsName(String customName) {
    return JiraFieldTypes.isMultiGroupPicker(customName);
  }

  @Override
  protected FieldModel createFieldModel(FieldValue2 value) {
    return FieldModels.GROUP;
  }
}
