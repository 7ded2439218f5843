/*
 * Edits an issue's type together with an optional parent-task key in one panel. createEditor
 * builds the combo box and the parent input and stores both on the panel under component keys;
 * apply, validate, setEnabled and getComponent look them up there, so they expect a panel that
 * createEditor produced. Validation checks the selected type first, then, for types accepted by
 * SelectableItem.FACTORY, that the issues share one project, then the parent input. apply writes
 * the type to the type field and the parent text to the context's handle.
 */
package app.issue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.almworks.util.detach.Lifespan;

class IssueTypeFieldEditor implements FieldEditor<JPanel> {
  private final Ordering context;
  private final Ordering fields;
  private final IssueGroup issueSource;
  /**
   * Keys under which createEditor stores the combo and the parent text field on the panel; the
   * other methods read the components back through them.
   */
  private static final ComponentKey typeComboKey = ComponentKey.create("typeCombo");
  private static final ComponentKey parentKey = ComponentKey.create("parent");

  private static final CellRenderer renderer = new IssueFieldRenderer();
  private static final Comparator comparator = new IssueTypeComparator();

  public IssueTypeFieldEditor(Ordering context, Ordering fields, IssueGroup issueSource) {
    this.context = context;
    this.fields = fields;
    this.issueSource = issueSource;
  }

  @Override
  public void collectFields(List list) {
    IssueFieldContext issueValues = getBean();
    IssueFields issueFields = issueValues.fieldBindings;
    list.add(issueFields.typeField.getRef());
    issueFields.attachmentsField.prepareLinksNames(list);
  }

  private IssueFieldContext getBean() {
    return issueSource.getContext();
  }

  @Override
  public void apply(Context context, JPanel panel) {
    IssueFieldSet fields = IssueFieldSet.forContext(context);
    FieldValue2 selectedType = getSelectedType(panel);
    String parentText = getParentText(panel);
    FilterSearch.setValue(context, fields.type, selectedType);
    ParentTaskUtil.setParent(context.getHandle(), parentText);
  }

  private String getParentText(JPanel panel) {
    FieldValue2 selectedType = getSelectedType(panel);
    // Parent text is read only for types that SelectableItem.FACTORY accepts, so apply passes a
    // null parent for any other type; a missing parent input also yields null.
    if (!SelectableItem.FACTORY.accepts(selectedType))
      return null;
    ParentTaskInput input = ParentTaskInput.of((JTextField) parentKey.get(panel));
    return input != null ? input.getKeyText() : null;
  }

  private FieldValue2 getSelectedType(JPanel panel) {
    CommentTextArea typeCombo = (CommentTextArea) typeComboKey.get(panel);
    // Null when the panel has no combo stored under typeComboKey.
    return typeCombo != null ? (FieldValue2) typeCombo.getModel().getSelectedItem() : null;
  }

  @Override
  public String validate(JPanel panel, LinkKey linkKey) {
    String conversionError = checkConversion(panel);
    if (conversionError != null)
      return conversionError;
    if (SelectableItem.FACTORY.accepts(getSelectedType(panel))) {
      // a sub-task must stay in the single project shared by the issues
      SortedSet originalProject = ((IssueTree) context.getValue()).getProjects(getBean().fieldBindings.projectField.getKey());
      // Passes only when exactly one project is recorded and it equals the common project: {A}
      // with common project A passes, while {A, B}, an empty set or a missing set fail.
      if (originalProject == null || originalProject.size() != 1 || !originalProject.contains(issueSource.getCommonProject()))
        return "Cannot change project when converting to a sub-task";
    }
    // The parent input is checked last, only after the type and project checks pass.
    ParentTaskInput input = ParentTaskInput.of((JTextField) parentKey.get(panel));
    return input != null ? input.validate() : null;
  }

  /**
   * Checks the chosen type in three steps and returns the first error message, or null when all
   * pass.
   */
  private String checkConversion(JPanel panel) {
    FilterOperator field = getIssueType();
    CommentTextArea typeCombo = (CommentTextArea) typeComboKey.get(panel);
    FieldValue2 selectedType = typeCombo != null ? (FieldValue2) typeCombo.getModel().getSelectedItem() : null;
    String error = IssueTypes.checkValue(field, selectedType, null, null);
    if (error != null)
      return error;
    // A selection absent from the combo model's items is rejected even when checkValue accepted
    // it.
    if (typeCombo != null && selectedType != null && typeCombo.getModel().indexOf(selectedType) < 0) {
      return "Issue type '" + selectedType.getName() + "' is illegal";
    }
    // Types accepted by SelectableItem.FACTORY additionally need an editable issue source.
    if (SelectableItem.FACTORY.accepts(selectedType)) {
      if (!issueSource.isEditable())
        return "Cannot convert to sub-task type '" + selectedType.getName() + "'";
    }
    return null;
  }

  private FilterOperator getIssueType() {
    return getBean().getLinkContext().type;
  }

  public FieldLabel getLabel(LinkKey linkKey) {
    return FieldLabel.of(getIssueType().getName() + ":");
  }

  public ComponentPair createEditor(Lifespan life, Refreshable refresh, LinkKey linkKey, List multiIssues, SessionContext map) {
    IssueValues2 values = getBean().getTypeBinding();
    SelectionModel type = IssueTypes.createModel(life, context, values, IssueTypeFilters.all());
    SelectionModel subTask;
    // A supported source gets every type, sorted by IssueTypeComparator; otherwise the types are
    // filtered by SelectableItem.FACTORY or DEFAULT_FACTORY depending on hasFlag.
    if (issueSource.isSupported())
      subTask = SortedModels.sort(life, type, comparator);
    else
      subTask = FilteredModels.filter(life, type, issueSource.hasFlag() ? SelectableItem.FACTORY : SelectableItem.DEFAULT_FACTORY);
    ComponentPair combo =
      FilterSearch.createCombo(life, refresh, multiIssues, subTask, null, null, fields, context, true, null, getIssueType(), values,
        getBean().fieldBindings.typeField.getKey());
    ((CommentTextArea) combo.getFirst()).setRenderer(renderer);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add((Component) combo.getFirst(), BorderLayout.CENTER);
    typeComboKey.put(panel, combo.getFirst());
    // The parent input is built against the type combo; its first component is the text field kept
    // under parentKey, and its second goes to the panel's east side.
    ComponentPair parent = ParentTaskInput.create(life, refresh, (CommentTextArea) combo.getFirst(), issueSource);
    panel.add((Component) parent.getSecond(), BorderLayout.EAST);
    parentKey.put(panel, parent.getFirst());
    // The returned pair holds the whole panel and the combo's second component.
    return ComponentPair.create(panel, combo.getSecond());
  }

  public boolean isEnabled() {
    return true;
  }

  @Override
  public JComponent getComponent(JPanel panel) {
    return (JComponent) typeComboKey.get(panel);
  }

  @Override
  public boolean hasChanges(JPanel panel) {
    // Always reports no changes, whatever the panel holds.
    return false;
  }

  @Override
  public void setEnabled(JPanel panel, boolean editable) {
    // Either component may be absent; each is switched only if found.
    CommentTextArea typeCombo = (CommentTextArea) typeComboKey.get(panel);
    if (typeCombo != null) {
      FilterSearch.setComboEditable(typeCombo, editable, typeCombo.getModel(), null);
    }
    JTextField parent = (JTextField) parentKey.get(panel);
    if (parent != null) {
      parent.setEditable(editable);
    }
  }

  public double getWeight() {
    return 0;
  }
}
