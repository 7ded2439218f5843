package app.issue;

import java.util.List;

import javax.swing.JComponent;

/**
 * Kind for single-option custom fields. Radio-button fields get an option panel, and all others
 * get the default component.
 */
class SingleOptionRenderer extends CustomFieldKind {
  public SingleOptionRenderer() {
    super(
      FieldEditors.SINGLE,
      "SINGLE_OPTION",
      CustomFieldKind.SCALAR,
      LinkRelation.DEFAULT,
      false
    );
  }

  @Override
  protected ValueFormatter resolveHover(IssueFieldContext ctx) {
    return ctx.kinds.singleFormatter;
  }

  @Override
  protected FieldEditor resolveEditor(Artifact attribute, CustomFieldAttributes csFields) {
    return csFields.orderedText.getEditor(attribute);
  }

  @Override
  public Object parseValue(List cfValues, IssueProvider provider, FieldType type) {
    // No values gives null. Only the first value is parsed, and any further ones are ignored.
    if (cfValues.isEmpty())
      return null;
    return FieldEditors.forProvider(provider).parser.parse(
      ((CustomFieldValue) cfValues.get(0)).getText(), type, provider);
  }

  @Override
  public void applyValue(ConfiguredField field, IssueStore cache,
    FieldValues data, ChangeSet2 changeSet)
  {
    field.getKind().applier.apply(field, cache, data, changeSet);
  }

  @Override
  public JComponent createComponent(FieldContext field) {
    final String customFieldId = field.getSourceName();
    // Radio buttons are detected from the field's source name, not from its value type.
    if (JiraFieldTypes.isRadioButtons(customFieldId)) {
      PanelBuilder builder = PanelBuilder.create();
      builder.setLabelVisible(false);
      // Labels are hidden and every option renders with the constant text "<null>".
      builder.setRenderer(TextRenderer.constant("<null>"));
      final OptionModel model =
        OptionModel.create(field.getModelSource(),
        field.getValueModel(true), null);
      OptionList options = field.getOptions();
      final Selection selection = field.getSelection(false);
      OptionControls.bind(field.getLife(), model, selection,
        options, false,
        OptionControls.createFilter(null, model));
      builder.setModel(model);
      // The field's value is the option model itself, so a selection in the panel becomes the
      // field value.
      field.setValue(model);
      return builder.build();
    } else
      return createDefaultComponent(field);
  }

  @Override
  protected String describeValue(FieldValue value, ConfiguredField field) {
    IssueValues2 data = (IssueValues2) field.getValues();
    ColumnValue vProject = data.getProject();
    // The project's own item key is described as "-1" instead of being formatted.
    if (vProject != null && FieldUtils.same(value, vProject.getArtifact()))
      return "-1";
    else
      return resolveHover(field.getContext()).format(value);
  }
}
