package app.issue;

import java.util.Collections;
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
    fields.summary.setValue(model, source.getSummary(value));
    fields.project.setValue(model, valueOf(context.getProjectValues(), value.get(f.projectField.getRef())));
    fields.type.setValue(model, valueOf(context.getTypeBinding(), value.get(f.typeField.getRef())));
    fields.status.setValue(model, valueOf(context.getStatusBinding(), value.get(f.statusField.getRef())));
    fields.assignee.setValue(model, valueOf(context.getAssigneeValues(), value.get(f.assigneeField.getRef())));
    fields.pendingUpdate.setValue(model, f.editHistoryField.get(value));
    fields.availableActions.setValue(model, actions(context, value.get(f.workflowActionsField.getRef())));
    fields.newComment.setValue(model, comments(context, value));
    fields.linksStore.setValue(model, customFields(source, value, model));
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
    if (!(stored instanceof Artifact[]))
      return stored;
    List values = Collections15.arrayList();
    for (Artifact item : (Artifact[]) stored)
      values.add(valueOf((IssueValues2) content, item));
    // an item that the list does not know is left out
    values.removeAll(Collections.singleton(null));
    return values;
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
    return attributes;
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
   * The list's value for the stored item, or null when there is none.
   */
  private static ColumnValue valueOf(IssueValues2 values, Object stored) {
    return stored instanceof Artifact && values != null ? values.getValue((Artifact) stored) : null;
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
