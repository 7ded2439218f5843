/*
 * Handles option-list custom fields as multi-valued and grouped. Value creation, name lookup,
 * search terms and initial values are delegated to the field's orderedText spec. createEditor
 * builds one of three Swing editors depending on the field's source type. It then wires that
 * editor's list model so selections are applied back to the field context.
 */
package app.issue;

import java.util.List;

import javax.swing.JComponent;

import org.almworks.util.Collections15;

class OptionListFieldEditor extends AbstractCustomField {
  /**
   * Shared by every instance and handed to each single-choice editor.
   */
  private static final ItemCache cache = new ItemCache(200);

  public OptionListFieldEditor() {
    super("OPTION_LIST", false);
  }

  @Override
  protected void addValues(CustomFieldAttributes syntheticField, FieldType expr, CustomFieldValue customFieldValue,
    IssueProvider provider, List result)
  {
    // Text that yields no value is skipped rather than added as null.
    Object object = syntheticField.orderedText.createValue(customFieldValue.getText(), expr, provider);
    if(object != null) {
      result.add(object);
    }
  }

  @Override
  protected boolean isGrouped() {
    return true;
  }

  @Override
  public boolean isMultiValued() {
    return true;
  }

  @Override
  protected List toValues(FieldValue[] values, CustomFieldAttributes syntheticField) {
    OrderedTextField valueSpec = getSearchSpec(syntheticField);
    // Values without a name are dropped, so the result may be shorter than the input array.
    List listValues = Collections15.arrayList(values.length);
    for(FieldValue value : values) {
      String id = valueSpec.nameOf(value);
      if(id != null) {
        listValues.add(id);
      }
    }
    return listValues;
  }

  @Override
  protected OrderedTextField getSearchSpec(CustomFieldAttributes syntheticField) {
    return syntheticField.orderedText;
  }

  @Override
  protected Expression createSearchTerm(CustomFieldAttributes syntheticField, FieldType left) {
    return syntheticField.orderedText.buildCompletionSource(left);
  }

  @Override
  public void initValue(ConfiguredField field, IssueStore editor, FieldValues values, ChangeSet2 changes) {
    CustomFieldAttributes valueSpec = field.getContext();
    valueSpec.orderedText.applyTo(field, editor, values, changes);
  }

  @Override
  public JComponent createEditor(FieldContext ctx) {
    JComponent comp;
    SelectionListModel listModel;
    ValueModel field = ctx.createModel(false);
    // Checkbox and multi-select source types get list editors; any other source gets a
    // single-choice editor with the first item selected.
    if (JiraFieldTypes.isMultiCheckboxes(ctx.getSourceName())) {
      Builder builder = Builder.create();
      builder.setWrapped(false);
      builder.setRenderer(Renderers.textRenderer("<null>"));
      builder.setModel(field);
      comp = builder.getComponent();
      listModel = builder.getListModel();
    } else if (JiraFieldTypes.isMultiSelect(ctx.getSourceName())) {
      MultiSelectPanel listEditor = new MultiSelectPanel();
      listEditor.setModel(field, ctx.getFilter(false).getValues());
      listEditor.setConvertor(FieldValue2.NAME);
      listEditor.setAllowNone(true);
      listEditor.setOpaque(false);
      // The multi-select allows an empty choice, shown as a "None" placeholder.
      listEditor.setNullItem(new PlaceholderItem("None"));
      listEditor.setVisibleRowCount(3);
      listEditor.setRenderer(Renderers.defaultRenderer());
      comp = listEditor;
      listModel = listEditor.getListModel();
    } else {
      Editor optionListEditor = new Editor(field);
      optionListEditor.setSelectedIndex(0);
      optionListEditor.setCache(cache);
      comp = FieldEditors.createEditorPanel(optionListEditor.getComponent());
      listModel = optionListEditor.getListModel();
    }
    // The apply action is stored as the context value. The list listener, registered for the
    // context's lifespan, receives that action's state, so model changes go through the same
    // action.
    GuardedAction listener = new ApplyListAction(this, ctx, listModel);
    ctx.setValue(listener);
    listModel.addListener(ctx.getLifespan(), new ApplyValueAction(this, listener.getState(), ctx, listModel));
    return comp;
  }
}
