package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * The values of a stored issue as the forms and actions read them: under the fields of its
 * connection's field set, made from the attributes that the store keeps. Reference fields become
 * values of their lists; the connection is kept under ConnectionHolder.KEY.
 */
class IssueModel {
  private IssueModel() {
  }

  static SessionContext load(ArtifactValue value, IssueSource source) {
    SessionContext model = new SessionContext();
    model.putValue(ConnectionHolder.KEY, new ConnectionHolder(source));
    IssueFieldContext context = source.getFieldContext();
    IssueFields f = context.fieldBindings;
    IssueFieldSet fields = context.getFields();
    fields.key.setValue(model, f.descriptionField.get(value));
    fields.summary.setValue(model, source.getDescriptionText(value));
    fields.description.setValue(model, text(f.idField.get(value)));
    fields.environment.setValue(model, text(f.environmentField.get(value)));
    fields.dueDate.setValue(model, (Date) f.dueDateField.get(value));
    fields.originalEstimate.setValue(model, f.originalEstimateField.get(value));
    fields.remainingEstimate.setValue(model, f.remainingEstimateField.get(value));
    fields.timeSpent.setValue(model, f.timeSpentField.get(value));
    Map attributes = attributes(context);
    for (Iterator ii = references(context).entrySet().iterator(); ii.hasNext();) {
      Map.Entry e = (Map.Entry) ii.next();
      FilterOperator field = (FilterOperator) e.getKey();
      Object stored = value.get((Artifact) attributes.get(field.getKey()));
      field.setValue(model, stored instanceof Artifact[] ? valuesOf(e.getValue(), (Artifact[]) stored)
        : valueOf(e.getValue(), stored));
    }
    // an issue without a security level shows None, as its page does: the level list's None
    if (fields.securityLevel.getValue(model) == null)
      fields.securityLevel.setValue(model, context.getSecurityLevelValues().getEmptyValue());
    fields.pendingUpdate.setValue(model, f.editHistoryField.get(value));
    fields.availableActions.setValue(model, actions(context, value.get(f.workflowActionsField.getRef())));
    fields.newComment.setValue(model, comments(context, value));
    fields.attachments.setValue(model, context.attachments.toAttachments(valuesOf(f.attachments.getFieldStorage().get(value))));
    // the work log records as the work log field reads them, which its actions edit and delete
    fields.worklogs.setValue(model, context.worklogSource.toWorklogs(valuesOf(f.worklogsField.get(value)), value));
    fields.linksStore.setValue(model, customFields(source, value, model));
    // whether the server lets the user vote, as the issue's page tells it (no Vote link: false)
    fields.votingAllowed.setValue(model, f.canVoteField.get(value));
    // the issue's links as the link index knows them, whose first sub-task link is its parent
    fields.parent.setValue(model, ((IssueLinkService) context.get(IssueLinkService.LOG)).getLinksFor(value));
    return model;
  }

  /**
   * The custom fields of the connection, each with the issue's stored value under its own field,
   * as the custom fields panel shows them.
   */
  private static List customFields(IssueSource source, ArtifactValue value, SessionContext model) {
    List custom = Collections15.arrayList();
    for (Iterator ii = source.getCacheContext().getFields().iterator(); ii.hasNext();) {
      ConfiguredField field = (ConfiguredField) ii.next();
      custom.add(field.getRenderer());
      field.getRenderer().setValue(model, customValue(field, field.getValue(value)));
    }
    return custom;
  }

  /**
   * A stored option (or user, or label) becomes the value of the field's list, a stored array the
   * list of such values; text, numbers and dates stay as stored.
   */
  private static Object customValue(ConfiguredField field, Object stored) {
    FieldContent content = field.getCachedDescriptor();
    if (!(content instanceof IssueValues2))
      return stored;
    if (stored instanceof Artifact)
      return valueOf((IssueValues2) content, stored);
    return stored instanceof Artifact[] ? valuesOf((IssueValues2) content, (Artifact[]) stored) : stored;
  }

  /**
   * The issue's comments as the comment actions edit them: the stored ones in their order, read
   * as the comments field reads them.
   */
  private static List comments(IssueFieldContext context, ArtifactValue value) {
    List comments = Collections15.arrayList();
    RenderContext authors = new RenderContext();
    Object stored = context.fieldBindings.comments.getFieldStorage().get(value);
    if (stored instanceof Artifact[])
      for (Artifact comment : (Artifact[]) stored)
        comments.add(Revision.create(comment, context.comments, authors));
    return comments;
  }

  /**
   * The attributes that the store keeps the reference fields in, by the keys of the fields of the
   * field set that the forms write them under.
   */
  static Map attributes(IssueFieldContext context) {
    IssueFields f = context.fieldBindings;
    IssueFieldSet fields = context.getFields();
    Map attributes = Collections15.hashMap();
    attributes.put(fields.project.getKey(), f.projectField.getRef());
    attributes.put(fields.type.getKey(), f.typeField.getRef());
    attributes.put(fields.status.getKey(), f.statusField.getRef());
    attributes.put(fields.assignee.getKey(), f.assigneeField.getRef());
    attributes.put(fields.reporter.getKey(), f.reporterField.getRef());
    attributes.put(fields.priority.getKey(), f.priorityField.getRef());
    attributes.put(fields.securityLevel.getKey(), f.securityLevelField.getRef());
    attributes.put(fields.component.getKey(), f.componentsField.getRef());
    attributes.put(fields.affectsVersions.getKey(), f.affectsVersionsField.getRef());
    attributes.put(fields.fixVersions.getKey(), f.fixVersionsField.getRef());
    attributes.put(fields.summary.getKey(), f.summaryField.getRef());
    attributes.put(fields.description.getKey(), f.idField.getRef());
    attributes.put(fields.environment.getKey(), f.environmentField.getRef());
    attributes.put(fields.dueDate.getKey(), f.dueDateField.getRef());
    attributes.put(fields.originalEstimate.getKey(), f.originalEstimateField.getRef());
    attributes.put(fields.remainingEstimate.getKey(), f.remainingEstimateField.getRef());
    return attributes;
  }

  /**
   * The fields of the field set whose values are items of a list (or arrays of them), with their
   * lists; components and versions with the renderers that make their values.
   */
  static Map references(IssueFieldContext context) {
    IssueFieldSet fields = context.getFields();
    Map lists = Collections15.linkedHashMap();
    lists.put(fields.project, context.getProjectValues());
    lists.put(fields.type, context.getTypeBinding());
    lists.put(fields.status, context.getStatusBinding());
    lists.put(fields.assignee, context.getAssigneeValues());
    lists.put(fields.reporter, context.getReporterValues());
    lists.put(fields.priority, context.getPriorityBinding());
    lists.put(fields.securityLevel, context.getSecurityLevelValues());
    lists.put(fields.component, context.fieldBindings.componentsField.getRenderer());
    lists.put(fields.affectsVersions, context.fieldBindings.affectsVersionsField.getRenderer());
    lists.put(fields.fixVersions, context.fieldBindings.fixVersionsField.getRenderer());
    return lists;
  }

  /**
   * The values that the issue's project offers, as the edit forms' trees select them: a component
   * or a version of another project, or a security level of other projects' pages, is left out.
   */
  static List ofProject(IssueFieldContext context, ObservableHandle handle, Collection values) {
    FieldValue2 project = (FieldValue2) context.getFields().project.getValue(handle);
    IssueTree tree = new IssueTree();
    if (project != null && project.getFieldValue() != null)
      tree.add(context.fieldBindings.projectField.getBinding().getArtifact(), project.getFieldValue(), true);
    List offered = Collections15.arrayList();
    for (Iterator ii = values.iterator(); ii.hasNext();) {
      ColumnValue value = (ColumnValue) ii.next();
      if (StoredIssueValues.allows(tree, value))
        offered.add(value);
    }
    return offered;
  }

  /**
   * The list's values for the items; an item that the list does not know is left out.
   */
  static List valuesOf(Object values, Artifact[] items) {
    List found = Collections15.arrayList();
    for (Artifact item : items)
      found.add(valueOf(values, item));
    found.removeAll(Collections.singleton(null));
    return found;
  }

  private static String text(Object stored) {
    return stored instanceof TextValue ? ((TextValue) stored).getText() : null;
  }

  /**
   * The items of a stored array; null when the stored value is no array of items.
   */
  static FieldValue[] valuesOf(Object stored) {
    if (!(stored instanceof Artifact[]))
      return null;
    Artifact[] items = (Artifact[]) stored;
    FieldValue[] values = new FieldValue[items.length];
    for (int i = 0; i < items.length; i++)
      values[i] = items[i].getFieldValue();
    return values;
  }

  /**
   * The list's value for the stored item (or the value that the renderer makes of it), or null when
   * there is none.
   */
  private static ColumnValue valueOf(Object values, Object stored) {
    if (!(stored instanceof Artifact))
      return null;
    if (values instanceof FieldType3)
      return ((FieldType3) values).createValue(((Artifact) stored).getFieldValue(), new RenderContext());
    return values != null ? ((IssueValues2) values).getValue((Artifact) stored) : null;
  }

  /**
   * The workflow actions that the server offers for the issue, as the sync stored them; null when
   * none are stored.
   */
  private static List actions(IssueFieldContext context, Object stored) {
    FieldValue[] values = valuesOf(stored);
    if (values == null)
      return null;
    List actions = context.workflowActionDef.toWorkflowActions(values);
    // an action that cannot be read is left out
    actions.removeAll(Collections.singleton(null));
    return actions;
  }
}
