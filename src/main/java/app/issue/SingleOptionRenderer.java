/*
 * Defines the single-option custom field kind. Its values come from the context's ordered text
 * set, and the first raw value becomes the field value. Radio-button fields get a panel editor
 * bound to an option model, while all other sources get the default component. When a value's id
 * is written out, the issue's own project becomes "-1"; any other value becomes its name in the
 * ordered set.
 */
package app.issue;

import java.util.List;

import javax.swing.JComponent;

class SingleOptionRenderer extends CustomFieldKind {
  public SingleOptionRenderer() {
    super(
      FieldEditors.DEFAULT,
      "SINGLE_OPTION",
      null,
      null,
      false
    );
  }

  @Override
  protected OrderedTextField getValueSet(IssueFieldContext ctx) {
    return ctx.customFieldAttributes.orderedText;
  }

  @Override
  protected Expression createFilter(Artifact attribute, CustomFieldAttributes csFields) {
    return csFields.orderedText.buildCompletionSource(attribute);
  }

  @Override
  public Object collectValue(List cfValues, IssueProvider provider, FieldType type) {
    // Only the first raw value is read: an empty list gives null, and any further values are
    // ignored.
    if (cfValues.isEmpty())
      return null;
    return FieldEditors.attributesOf(provider).orderedText.createValue(
      ((CustomFieldValue) cfValues.get(0)).getText(), type, provider);
  }

  @Override
  public void initValue(ConfiguredField field, IssueStore cache,
    FieldValues data, ChangeSet2 changeSet)
  {
    field.getContext().orderedText.applyTo(field, cache, data, changeSet);
  }

  @Override
  public JComponent createEditor(FieldContext field) {
    final String customFieldId = field.getSourceName();
    // The source name is compared with the radio buttons type key, so select lists and every other
    // kind take the default editor.
    if (JiraFieldTypes.isRadioButtons(customFieldId)) {
      PanelBuilder builder = PanelBuilder.create();
      builder.setLabelVisible(false);
      // The label is hidden, and the option for no value renders as "<null>".
      builder.setRenderer(Renderers.textRenderer("<null>"));
      final OptionModel model =
        OptionModel.create(field.getFieldCache(),
        field.getValueModel(true), null);
      FieldListModel options = field.getFilter(false);
      final IssueSelection selection = field.getFieldCache().getSelection();
      // Ties the option model, the cache selection and the filtered option list together for the
      // field's lifespan.
      OptionControls.bind(field.getLifespan(), model, selection,
        options, false,
        OptionControls.createFilter(null, model));
      builder.setModel(model);
      // The same model is shown by the panel and set as the field's value, so a selection in the
      // panel updates the field.
      field.setValue(model);
      return builder.build();
    } else
      return createDefaultComponent(field);
  }

  @Override
  protected String getIdString(FieldValue value, ConfiguredField field) {
    // The cached descriptor must be an IssueValues2, or this cast fails. A missing project skips
    // the "-1" case.
    IssueValues2 data = (IssueValues2) field.getCachedDescriptor();
    ColumnValue vProject = data.getProject();
    if (vProject != null && FieldUtils.same(value, vProject.getArtifact()))
      return "-1";
    else
      return getValueSet(field.getSettings()).nameOf(value);
  }
}
