package app.issue;

import javax.swing.JComponent;

import org.almworks.util.TypedKey;

/**
 * Base of the custom fields whose value is one stored option or item: a select option, a cascading
 * option or a project. The value is shown and sorted as its kind renders it, written to requests by
 * the id the subclass gives, and searched with the field's search operator.
 */
abstract class CustomFieldKind extends CustomField {
  private final SearchOperators store;
  private final LinkRelation relation;
  private final boolean multiValue;

  protected CustomFieldKind(ValueWriter writer, String name, SearchOperators store, LinkRelation relation, boolean multiValue) {
    super(writer, name);
    this.store = store;
    this.relation = relation;
    this.multiValue = multiValue;
  }

  /**
   * The values of this kind on the connection of the context.
   */
  protected abstract ColumnKeys getValueSet(IssueFieldContext context);

  /**
   * The query that selects the stored values of the field.
   */
  protected abstract Expression createFilter(Artifact field, CustomFieldAttributes attributes);

  /**
   * How a value relates to the values chosen in a filter; null when plain equality does.
   */
  protected LinkRelation getRelation(CustomFieldAttributes attributes) {
    return relation;
  }

  public boolean isMultiValued() {
    return multiValue;
  }

  /**
   * A selector of one of the field's options, or of None (its empty value) that clears it; for an
   * issue that is on the server already, the options are read once.
   */
  protected JComponent createDefaultComponent(FieldContext context) {
    EditorPanel panel = context.createPanel(context.getFilter(!context.isNew()));
    panel.setNullItem(context.getFieldContext());
    CommentTextArea selector = new CommentTextArea();
    context.attachEditor(selector, panel, false);
    return selector;
  }

  /**
   * These fields have no default value.
   */
  @Override
  protected Artifact createDefaultValue(IssueFieldContext context) {
    return null;
  }

  @Override
  protected FieldValue2 resolveValue(FieldValue version, IssueFields2 fields) {
    return fields.getRenderContext().render(version, getValueSet(FieldEditors.contextOf(fields)).getFieldType());
  }

  /**
   * Only the single-value search has an operator, and only when the kind gives one.
   */
  @Override
  public SearchOperators getStore(TypedKey key) {
    return key == SearchOperators.singleRefKey ? store : null;
  }

  /**
   * The value is resolved to the stored option first; one that cannot be resolved clears the field.
   */
  @Override
  public void setValue(EditContext descr, ConfiguredField field, Object value) {
    field.setOrUnsetValue(descr.getWriter(), field.resolveIssue(value, descr));
  }

  /**
   * The stored values of this kind, narrowed by the kind's filter for the field, with the kind's
   * relation to the chosen values.
   */
  @Override
  public FieldContent createSearchValue(CustomFieldAttributes attributes, String name, String id, FieldType fieldType) {
    ColumnKeys values = getValueSet(attributes.getFieldManager());
    return IssueValues2.create(fieldType, name, id, IssueValues2.format(fieldType), (FieldType) values.getSourceArtifact(),
      fieldType, createFilter(fieldType, attributes), getRelation(attributes), name, null, getValueWriter(), multiValue, values.getFieldType());
  }

  @Override
  public void writeChanges(IssueChange change, ConfiguredField field) {
    change.markChanged(new Artifact[] {field.getArtifact()});
  }
}
