/*
 * Defines the WorkflowAction record type and turns its stored items into ResultRecord objects.
 * create registers an integer action id, a name, a target status reference that defaults to the
 * unknown status, and an array of field references through one FieldBuilder, then hands the
 * getters and the built attribute to the constructor. parseAction reads one item with those
 * getters, and toWorkflowActions applies it to a whole array. The same getters and project also
 * feed two value providers and the descriptor and column builders.
 */
package app.issue;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

public class WorkflowActionDef {
  final FieldBinding idGetter;
  final FieldBinding nameGetter;
  final FieldBinding targetGetter;
  final FieldBinding fieldsGetter;
  private final Artifact project;
  final UnknownStatusField fieldType;
  private final IssueValueProvider statusHelper;
  private final IssueValueProvider actionHelper;

  public WorkflowActionDef(final FieldBinding idGetter, final FieldBinding nameGetter,
    final FieldBinding targetGetter, final FieldBinding fieldsGetter, final Artifact project, UnknownStatusField fieldType) {
    this.idGetter = idGetter;
    this.nameGetter = nameGetter;
    this.targetGetter = targetGetter;
    this.fieldsGetter = fieldsGetter;
    this.project = project;
    this.fieldType = fieldType;
    // Both providers receive this definition together with the project and id getter, which are
    // assigned just above.
    statusHelper = new LinkedIssuesUpdater(this, this.project, this.idGetter);
    actionHelper = new IntegerFieldEditor(this, this.project, this.idGetter);
  }

  public static WorkflowActionDef create(ArtifactStore types, NameNode attributes, UnknownStatusField fieldType) {
    FieldBuilder builder = FieldBuilder.create(types, attributes, "WorkflowAction");
    // The arguments follow the constructor's order: id, name, target and fields getters, then the
    // built attribute as the project.
    return new WorkflowActionDef(
      builder.addIntegerField("actionId", false, true),
      builder.addBinding("name", true),
      builder.addIssueRef("targetStatus", fieldType.getSourceArtifact(), fieldType.getUnknownId()),
      builder.addArrayField("fields", ValueTypes.REFERENCE),
      builder.getAttribute(),
      fieldType
    );
  }

  public IssueValueProvider getHelper() {
    return statusHelper;
  }

  public List toWorkflowActions(FieldValue[] values) {
    if (values == null || values.length == 0)
      return Collections15.emptyList();
    final List list = Collections15.arrayList(values.length);
    // Entries can be null, since parseAction returns null for an item without id or name.
    for (FieldValue attr : values)
      list.add(parseAction(attr.getArtifactValue()));
    return list;
  }

  public ResultRecord parseAction(ArtifactValue item) {
    Integer id = (Integer) idGetter.get(item);
    // An item lacking an id or a name is logged and yields null rather than a partial record.
    if (id == null) {
      Log.warn("workflow action without actionId " + item);
      return null;
    }
    String name = (String) nameGetter.get(item);
    if (name == null) {
      Log.warn("workflow action without name " + item);
      return null;
    }
    Artifact targetAttr = (Artifact) targetGetter.get(item);
    // A missing target falls back to the unknown status id, and a target that fails to render
    // falls back to the unknown status value.
    if (targetAttr == null)
      targetAttr = fieldType.getUnknownId();
    final ServiceHolder service = (ServiceHolder) ServiceLocator.require(ServiceHolder.class);
    FieldType3 statusType = fieldType.getFieldType();
    ColumnValue target;
    try {
      target = service.getRenderContext().render(targetAttr, statusType);
    } catch (ResolveException e) {
      Log.warn(e);
      target = fieldType.getUnknownValue();
    }
    Artifact[] actions =
      (Artifact[]) fieldsGetter.get(item);
    // A missing field list becomes the shared empty array.
    if (actions == null)
      actions = FieldValue.EMPTY_ARRAY;
    return new ResultRecord(id, name, target, actions, item.getFieldValue().getOid());
  }

  /**
   * The status that an action names when it names none: the unknown status.
   */
  public ColumnValue getDefaultState() {
    return fieldType.getUnknownValue();
  }

  public Artifact getProject() {
    return project;
  }

  public void addUniqueAction(FieldBinding a, AttributeCollector io) {
    Artifact attribute = a.getKey2();
    // The duplicate check runs only when assertions are enabled.
    assert !io.isAdded(attribute);
    io.add(attribute);
  }

  public IssueValueProvider getActionHelper() {
    return actionHelper;
  }

  public FieldDescriptor buildWorkflowDescriptor(FieldBinding a) {
    // A read-only list descriptor whose elements pass through an identity convertor and whose
    // loader delegates to this definition with the binding's field config.
    FieldDescriptor definition = FieldDescriptor.create();
    definition.setId("workflowActions");
    definition.setDisplayName("Workflow Actions");
    definition.setConvertor(Convertors.forList(Convertors.identity()));
    definition.setLoader(new DelegatingLoader(this, a.getFieldConfig()));
    definition.setRenderer(Renderers.LIST);
    definition.setEditPolicy(EditPolicy.READ_ONLY);
    return definition;
  }

  /**
   * The issue table's column of the workflow actions that the server offers for an issue.
   */
  public ColumnBuilder createColumn(FieldBinding actions) {
    ColumnBuilder column = ColumnBuilder.create().setId("workflowActions").setName("Workflow Actions");
    column.setListValue(actions.getKey2(), actions.getKey2());
    return column;
  }
}
