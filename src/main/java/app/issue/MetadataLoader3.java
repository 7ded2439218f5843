/*
 * Receives server metadata groups one at a time and routes each by its anchor type. Anchors that
 * have a column store in the connection's field context produce an update result, and issue types
 * also refresh page state. Custom fields yield the result of an import that fills customFields,
 * and server info is logged. Saved filters and labels are only gathered for later reads through
 * the getters. Each event adds its change object to the shared result sink; it is null for server
 * info, saved filters, labels and unmatched anchors.
 */
package app.issue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

class MetadataLoader3 extends ServerDataAdapter {
  private final Map customFields = Collections15.hashMap();
  private final List savedFilters = Collections15.arrayList();
  private final Map labelsByField = Collections15.hashMap();
  private final ChangeSet2 resultSink = new ChangeSet2();

  final SyncController context;
  private final UpdateContext updateContext;

  MetadataLoader3(SyncController controller) {
    context = controller;
    updateContext = new UpdateContext(controller.connection.getSettings().getItem());
  }

  @Override
  public void onEvent(ProjectGroup group) {
    ServerDataType anchor = group.getAnchor();
    // The store lookup comes first, so only anchors without a column store reach the other
    // branches.
    ColumnKeys fetcher = findStore(anchor);
    Object changeSet = null;
    if (fetcher != null) {
      changeSet = loadFrom(group, fetcher);
      if (anchor == ServerDataType.ISSUE_TYPES)
        refreshIssueTypes(group);
    } else if (anchor == ServerDataType.CUSTOM_FIELDS) {
      changeSet = loadCustomFields(group);
    } else if (anchor == ServerDataType.SERVER_INFO) {
      applyServerInfo(group);
    } else if (anchor == ServerDataType.SAVED_FILTERS) {
      addSavedFilters(group);
    } else if (anchor == ServerDataType.LABELS) {
      collectLabels(group);
    }
    resultSink.add(changeSet);
  }

  /**
   * Maps nine anchor types to column stores of the connection's field context; any other anchor
   * gives null.
   */
  private ColumnKeys findStore(ServerDataType anchor) {
    IssueFieldContext ifc = context.connection.getContainer();
    ColumnKeys fetcher = null;
    if (anchor == ServerDataType.PRIORITIES)
      fetcher = ifc.priorityField;
    else if (anchor == ServerDataType.RESOLUTIONS)
      fetcher = ifc.resolutionField;
    else if (anchor == ServerDataType.STATUSES)
      fetcher = ifc.unknownStatusField;
    else if (anchor == ServerDataType.ISSUE_TYPES)
      fetcher = ifc.issueTypeEditor;
    else if (anchor == ServerDataType.PROJECTS)
      fetcher = ifc.projectItem;
    else if (anchor == ServerDataType.COMPONENTS)
      fetcher = ifc.componentRow;
    else if (anchor == ServerDataType.VERSIONS)
      fetcher = ifc.versionEditor;
    else if (anchor == ServerDataType.SECURITY_LEVELS)
      fetcher = ifc.securityLevelField;
    else if (anchor == ServerDataType.GROUPS_AND_PROJECT_ROLES)
      fetcher = ifc.securityGroups;
    return fetcher;
  }

  private UpdateResult loadFrom(ProjectGroup group, ColumnKeys fetcher) {
    return fetcher.collectUpdates(context.store, group);
  }

  private void refreshIssueTypes(ProjectGroup group) {
    context.connection.getPageState().updateIssueTypes(group);
  }

  private Object loadCustomFields(ProjectGroup group) {
    return context.connection.getRequestState().importFields(context.store, group, customFields);
  }

  private void applyServerInfo(ProjectGroup group) {
    List entries = group.getEntries();
    // Exactly one entry is expected; other counts fail the assertion when enabled and are
    // otherwise passed over without logging.
    assert entries.size() == 1 : group;
    if (entries.size() == 1)
      context.connection.logServerInfo((FieldValues)entries.get(0));
  }

  private void addSavedFilters(ProjectGroup group) {
    savedFilters.addAll(group.getEntries());
  }

  private void collectLabels(ProjectGroup group) {
    List entries = group.getEntries();
    // Only a single-entry group is read; its entry holds a map from field to label collection.
    if (entries.size() == 1) {
      FieldValues values = (FieldValues)entries.get(0);
      Map map = (Map)values.get(LabelFields.labelMapKey);
      if (map != null) {
        for (Iterator ii = map.entrySet().iterator(); ii.hasNext();) {
          Map.Entry labelEntry = (Map.Entry)ii.next();
          Collection stored = (Collection)labelsByField.get(labelEntry.getKey());
          Collection additional = (Collection)labelEntry.getValue();
          // The first collection for a field is stored by reference and later ones are merged into
          // it; with sets, {a, b} then {b, c} give {a, b, c}.
          if (stored == null)
            labelsByField.put(labelEntry.getKey(), additional);
          else if (additional != null)
            stored.addAll(additional);
        }
      }
    }
  }

  /**
   * These getters return the live internal objects, so callers see what later events add.
   */
  public Map getCustomFields() {
    return customFields;
  }

  public Map getLabels() {
    return labelsByField;
  }

  public List getSavedFilters() {
    return savedFilters;
  }

  public ChangeSet2 getResultSink() {
    return resultSink;
  }

  /**
   * The changes that the labels and fields of this update make, after the metadata is loaded.
   */
  public UpdateContext getUpdateContext() {
    return updateContext;
  }

  /**
   * The labels that the store holds and the server no longer listed, as the controller collected
   * them.
   */
  public List getUnknownLabels() {
    return context.takeUnknownLabels();
  }
}
