/*
 * Defines the issue type field and adds a boolean "isSubtask" attribute, which is registered among
 * the add-ons under SubtaskFields.subtask. Built items are marked as subtasks from that attribute.
 * Update collection appends a remainder computed for the display column to the superclass's
 * updates, and the FilterProvider is exposed as the sort order. A static helper finds the JIRA
 * page state for an artifact through the workspace service.
 */
package app.issue;

import java.util.Collection;
import java.util.Map;

import javax.swing.Icon;

import org.almworks.util.Log;

public class IssueTypeEditor extends IconicIssueType {
  public final FieldBinding statusField;
  private final FieldBinding typeField;
  /**
   * Built with this editor and returned unchanged by getSortOrder.
   */
  private final FilterProvider listener = new FilterProvider(this);

  private IssueTypeEditor(FieldBuilder builder, IssueField id, IssueField name, Map addOns,
    FieldBinding isSubtask, FieldBinding typeField)
  {
    super(builder, id, name, withEntry(addOns, SubtaskFields.subtask, isSubtask));
    // statusField holds the isSubtask binding, the same one registered in the add-ons map above.
    statusField = isSubtask;
    this.typeField = typeField;
  }

  protected ColumnValue buildResult(FieldValue value, ArtifactValue key, String name, SortKey sort, String text,
    Icon icon)
  {
    Boolean isSubtask = (Boolean) statusField.get(value.getArtifactValue());
    // A missing isSubtask value is treated as false.
    return new SelectableItem(value, name, sort, text, icon, isSubtask != null && isSubtask);
  }

  public UpdateResult collectUpdates(IssueStore store, ProjectGroup data) {
    UpdateResult rows = super.collectUpdates(store, data);
    UpdateResult extra = buildRemainder(store, data, getDisplayColumn());
    return UpdateResult.of(rows, extra);
  }

  public SortOrder getSortOrder() {
    return listener;
  }

  public static IssueTypeEditor create(ArtifactStore context, NameNode attrs, final FieldBinding typeField) {
    FieldBuilder b = FieldBuilder.create(context, attrs, "IssueType");
    IssueTypeEditor editor =
      new IssueTypeEditor(b, IssueField.TYPE_ID, IssueField.TYPE, DEFAULT_ADD_ONS, b.addBooleanField("isSubtask", true), typeField);
    return editor;
  }

  Collection collectAvailable(IssueSelection values, Artifact artifact) {
    // Starts from every value of typeField in both orders. When the selection has primary or
    // secondary values for the artifact, only those are kept. When it has none, the full union is
    // returned.
    Collection collection =
      CollectionUtil.union(typeField.getValuesDesc(values), typeField.getValuesAsc(values));
    Collection collection2 =
      CollectionUtil.union(values.getPrimary(artifact), values.getSecondary(artifact));
    if (!collection2.isEmpty())
      collection.retainAll(collection2);
    return collection;
  }

  static JiraDependencyCache findJiraConnection(Artifact artifact) {
    WorkspaceService service =
      (WorkspaceService) ServiceLocator.get(WorkspaceService.ROLE);
    // Returns null when the service is absent, when no connection serves the artifact, or when the
    // connection is not an IssueSource. Only the last case logs a warning.
    if (service == null)
      return null;
    Connection itsconnector = service.getConnectionManager().findConnection(artifact);
    if (itsconnector == null)
      return null;
    if (!(itsconnector instanceof IssueSource)) {
      Log.warn("ITS: Connection is not JIRA connection");
      return null;
    } else
      return ((JiraContext) ((IssueSource) itsconnector).getCoreContext()).getPageState();
  }
}
