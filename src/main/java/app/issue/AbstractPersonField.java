/*
 * Custom field handler whose values are users found through a UserGroupField search spec: text
 * values are resolved with findUser and kept only when found, and stored values are turned back
 * into display names. createEditor picks either a list editor or a single-value editor. Subclasses
 * supply the search spec, the field model and the source names that force the list editor. Static
 * factories return user and group picker handlers.
 */
package app.issue;

import java.util.List;

import javax.swing.JComponent;

import org.almworks.util.Collections15;

abstract class AbstractPersonField extends AbstractCustomField {
  /**
   * Editor configuration passed to the list editor in createEditor.
   */
  private final EditorConfig defaults = UserGroupField.EDITOR_CONFIG;

  /**
   * @param type       Field type
   */
  AbstractPersonField(String type) {
    super(type, true);
  }

  @Override
  protected abstract UserGroupField getSearchSpec(CustomFieldAttributes attr);

  @Override
  protected void addValues(CustomFieldAttributes attr, FieldType fieldType, CustomFieldValue value, IssueProvider contextValues, List result) {
    // Text that findUser cannot resolve adds nothing to the result.
    FieldValue fieldValue = getSearchSpec(attr).findUser(value.getText(), contextValues);
    if (fieldValue != null)
      result.add(fieldValue);
  }

  @Override
  protected List toValues(FieldValue[] values, CustomFieldAttributes attr) {
    UserGroupField field = getSearchSpec(attr);
    List result = Collections15.arrayList(values.length);
    for (FieldValue value : values) {
      // Values without a display name are dropped, so the list can be shorter than the array.
      String id = field.toDisplayName(value);
      if (id != null)
        result.add(id);
    }
    return result;
  }

  @Override
  protected boolean isGrouped() {
    return true;
  }

  @Override
  protected Expression createSearchTerm(CustomFieldAttributes attr, FieldType field) {
    return null;
  }

  @Override
  public void initValue(ConfiguredField field, IssueStore store, FieldValues snapshot, ChangeSet2 updates) {
  }

  @Override
  public JComponent createEditor(FieldContext context) {
    List list = (List) context.getValue();
    FieldValue2 fieldCxt = context.getFieldContext();
    assert fieldCxt != null;
    // Since && binds tighter than ||, the list editor is used when the source name is accepted or
    // the value is a list of two or more; a null or one-item value gets the single editor.
    if (acceptsName(context.getSourceName()) || list != null && list.size() > 1) {
      EditableValue collector = context.getCollector(false);
      final UserListEditor userEditor = context.createUserEditor(defaults, createFieldModel(fieldCxt));
      String fieldId = context.getFieldMetaKey();
      userEditor.bind(collector, fieldId);
      context.setFocusComponent(userEditor.getFocusComponent());
      return userEditor;
    } else {
      UserEditorBuilder userEditor = new UserEditorBuilder();
      userEditor.setModel(createFieldModel(fieldCxt));
      userEditor.setStyle(FieldValue2.DEFAULT_STYLE);
      // The component is created before binding and styling; this branch asks for the collector
      // with true, where the list editor asks with false.
      JComponent result = userEditor.createComponent();
      userEditor.bind(context.getFieldMetaKey(), context.getCollector(true));

      userEditor.setStyles(FieldValue2.LABEL_STYLE, FieldValue2.VALUE_STYLE);
      userEditor.setMode(EditorMode.DEFAULT);

      ModelMutator modelMutator = context.createEditor();
      ToolbarModel toolbar = context.getToolbar(true);

      // Wires the editor component into the field cache, toolbar and mutator, then registers it
      // with the context.
      EditorSupport.setup(context.getFieldCache(), userEditor.getEditorComponent(), toolbar, modelMutator, false, userEditor.getValueModel());
      context.addComponent(userEditor.getEditorComponent());
      return result;
    }
  }

  protected abstract FieldModel createFieldModel(FieldValue2 fieldCxt);

  /**
   * The model of the field when it holds no value.
   */
  protected FieldModel getEmptyValue() {
    return createFieldModel(FieldValue2.NONE);
  }

  protected abstract boolean acceptsName(String fieldName);

  public static CustomFieldHandler createUserField() {
    return new UserPickerField("USER");
  }

  static IssueStore extractStore(EditContext context) {
    Connection owner = context.getConnection();
    // Returns null for a connection that is not an IssueSource.
    if (owner instanceof IssueSource)
      return IssueStore.from((IssueSource) owner);
    return null;
  }

  public static CustomFieldHandler createGroupField() {
    return new GroupPickerField("GROUP");
  }
}
