/*
 * Custom field kind for two-level cascading selections, backed by the select-type attributes of
 * the field context. It builds filters and relations from those attributes. initValue syncs the
 * stored option tree with server data. The editor is a single-selection tree whose selection is
 * pushed into the field context. writeToDocument sends the chosen option as request parameters and
 * pairs a nested option with its parent's id.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.TreeSelectionModel;

import org.almworks.util.Log;

class CascadingSelectType extends CustomFieldKind
{
  public CascadingSelectType()
  {
    super(FieldEditors.DEFAULT, "CASCADING_SELECT", FieldEditors.parentChainOperators, null, false);
  }

  @Override
  protected SelectTypeField getValueSet(IssueFieldContext issueTypes) {
    return issueTypes.customFieldAttributes.selectType;
  }

  @Override
  protected Expression createFilter(Artifact type, CustomFieldAttributes attributes) {
    return attributes.selectType.buildExpression(type);
  }

  @Override
  protected LinkRelation getRelation(CustomFieldAttributes attributes) {
    return attributes.selectType.getState();
  }
  
  @Override
  public Object collectValue(final List optionList, IssueProvider issueProvider, FieldType fieldNumericType) {
    return FieldEditors.attributesOf(issueProvider).selectType.resolveArtifact(issueProvider, Cascade.createCascade(fieldNumericType, optionList));    
  }

  @Override
  public void initValue(ConfiguredField field, IssueStore issueStore, FieldValues fields, ChangeSet2 change) {
    SelectTypeField type = field.getContext().selectType;
    Artifact fieldType = field.getArtifact();
    // Starts as every existing child option of the field, keyed by id. Each option found in the
    // server data is removed from this map, so whatever remains at the end is deleted by
    // removeAll.
    Map state = type.childrenById(fieldType);
    // The data maps each top-level option pair to a list of its child option pairs. With no data,
    // the stored options are left as they are.
    Map data = (Map) fields.get(JiraFieldTypes.CASCADING_OPTIONS_KEY);
    if (data == null)
      return;
    // One counter orders all options in data order, parents and children together. Parent A gets 1
    // and its child 2, then parent B gets 3 and its child 4. Each child also records its parent's
    // order.
    int order = 1;
    for (Iterator ii = data.entrySet().iterator(); ii.hasNext();) {
      Map.Entry entry = (Map.Entry) ii.next();
      ComponentPair key = (ComponentPair) entry.getKey();
      state.remove(key.getFirst());
      int keyOrder = order++;
      ArtifactValue parentOption = type.applyCascade(issueStore, Cascade.create(fieldType, key, null, keyOrder, null), change);
      // If the parent option cannot be applied, its children are skipped. They are not removed
      // from state either, so any stored ones are deleted at the end.
      if (parentOption == null)
        continue;
      FieldValue parentValue = parentOption.getFieldValue();
      for (Iterator i = ((List)entry.getValue()).iterator(); i.hasNext();) {
        ComponentPair option = (ComponentPair) i.next();
        state.remove(option.getFirst());
        type.applyCascade(issueStore, Cascade.create(fieldType, option, parentValue, order++, Integer.valueOf(keyOrder)), change);
      }
    }
    type.removeAll(issueStore, state.values(), change);
  }

  @Override
  public JComponent createEditor(FieldContext context) {
    TreeComponent tree = new TreeComponent();
    tree.setShowsRootHandles(true);
    tree.setCellRenderer(Renderers.withLabel(Renderers.defaultRenderer(), StringLabelExtractor.INSTANCE));
    tree.setRootVisible(false);
    tree.setLargeModel(true);

    // The model is attached to the editor context's lifespan.
    TreeModelBuilder treeModel = TreeModelBuilder.create(context.getFilter(false), SelectTypeField.EMPTY, FieldValue2.ORDER);
    treeModel.attach(context.getLifespan());

    tree.setRoot(treeModel.getRoot());
    tree.expandAll();
    ((JTree)tree.getComponent()).getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    TreeSelection uiModel = tree.getSelection();
    // The updater joins the tree model and its selection and becomes the context's value. The
    // listener added below reacts to selection changes.
    SelectedItemUpdater dataValue = new SelectedItemUpdater(this, context, treeModel, uiModel);
    context.setValue(dataValue);

    uiModel.addListener(new ResultCallback(this, dataValue, context));
    return FieldEditors.createEditorPanel(tree);
  }

  @Override
  public void writeToDocument(IssueRequestParams params, Bindings IssueBindings, ConfiguredField field, ArtifactValue fieldType) {
    String paramName = field.getId();
    // With no bindings, the parameter is sent with "-1" as its value.
    if (IssueBindings == null) {
      params.addParamDefault(paramName, "-1");
      return;
    }
    FieldValue value = (FieldValue) IssueBindings.get(FieldValue.class);
    assert value != null : IssueBindings;
    SelectTypeField settings = getValueSet(field.getSettings());
    ArtifactValue optionValue = value.getArtifactValue();
    // parentValue is the id of the selected option itself. childOption is that option's parent, or
    // null for a top-level option.
    String parentValue = settings.idText(optionValue);
    Artifact childOption = settings.parentOf(optionValue);
    if (childOption != null) {
      String childValue = getIdString(childOption.getFieldValue(), field);
      // If the parent's id cannot be found, nothing is written for this field and only a debug
      // line is logged.
      if (childValue == null) {
        Log.debug("weird: cannot get id of " + childOption.getFieldValue());
        return;
      }
      // A nested choice sends the parent's id and then the selected option's id as one parameter
      // pair.
      params.addParamPair(paramName, childValue, parentValue);
    } else {
      // A top-level choice sends only its own id.
      params.addParamDefault(paramName, parentValue);
    }
  }

  @Override
  protected String getIdString(FieldValue item, ConfiguredField field) {
    return getValueSet(field.getSettings()).idText(item.getArtifactValue());
  }
}
