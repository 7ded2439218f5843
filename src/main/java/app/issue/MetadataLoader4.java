/*
 * Background task that loads server metadata of several kinds and hands each result to a
 * ServerDataListener, with begin and end called on start and finish. loadedKinds holds the kinds
 * still awaited: it starts as the requested kinds, or the full default list when none are given.
 * Each stored result removes its kind, so checkContinue stops once the set is empty. Projects are
 * handled apart: loadProjects merges them into one accumulated list, optionally filtered by
 * allowed ids, and republishes the whole list each time. Server info and issue types are also kept
 * for later reads.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class MetadataLoader4 extends BackgroundTask2 {
  private static final ServerDataType[] DEFAULT_METADATA_KINDS = {
    ServerDataType.PROJECTS,
    ServerDataType.COMPONENTS,
    ServerDataType.CUSTOM_FIELDS,
    ServerDataType.ISSUE_TYPES,
    ServerDataType.PRIORITIES,
    ServerDataType.RESOLUTIONS,
    ServerDataType.STATUSES,
    ServerDataType.VERSIONS,
    ServerDataType.SERVER_INFO,
    ServerDataType.SECURITY_LEVELS,
    ServerDataType.GROUPS_AND_PROJECT_ROLES,
    ServerDataType.LABELS
  };

  private final ServerDataListener dataStore;
  private final Set<ServerDataType> loadedKinds;
  private final boolean restrictedToKinds;
  private final Set allowedIds;
  private final List<FieldValues> projectItems = Collections15.arrayList();
  private final List<FieldValues> projectItemsView = Collections.unmodifiableList(projectItems);
  private List<FieldValues> issueTypes;
  private final Map loadedValues = Collections15.hashMap();

  /**
   * @param allowedIds null if no filtering is to take place
   * @param kinds do a partial loading
   */
  public MetadataLoader4(ContextProviderSet context, ServerDataListener dataStore, ProgressSink executionContext,
    ContentSource source, Set allowedIds, ServerDataType... kinds)
  {
    super(SoapMethod.LOAD_METADATA, context, executionContext, source);
    this.dataStore = dataStore;
    // Null or empty kinds means a full load of the defaults; restrictedToKinds also changes how
    // isLoaded answers.
    this.restrictedToKinds = kinds != null && kinds.length != 0;
    this.loadedKinds = Collections15.hashSet(restrictedToKinds ? kinds : DEFAULT_METADATA_KINDS);
    this.allowedIds = allowedIds;
  }

  public Set<ServerDataType> getLoadedKinds() {
    return Collections.unmodifiableSet(loadedKinds);
  }

  protected void onFinish() {
    dataStore.end();
  }

  protected void onStart() {
    dataStore.begin();
  }

  public void markLoaded(ServerDataType dataType) {
    // PROJECTS is removed only by loadProjects, so this method refuses it.
    assert dataType != ServerDataType.PROJECTS : dataType;
    loadedKinds.remove(dataType);
  }

  public void storeResult(ProjectGroup values) {
    ServerDataType anchor = values.getAnchor();
    // Project results must go through loadProjects instead of this method.
    assert anchor != ServerDataType.PROJECTS : values;
    dataStore.onEvent(values);
    loadedKinds.remove(anchor);
    if (anchor == ServerDataType.SERVER_INFO) {
      // The parsed server version is put into the request's state storage for later reads; nothing
      // is stored when parsing gives null.
      JiraVersion version = JiraVersion.fromServerInfo(values);
      if (version != null)
        request.getContext().getStateStorage().put(ClientKeys.serverVersionInfoKey, version);
    } else if (anchor == ServerDataType.ISSUE_TYPES) {
      // The entries are kept as a read-only list for getIssueTypes.
      issueTypes = Collections.unmodifiableList(values.getEntries());
    }
  }

  protected boolean shouldContinue() {
    return true;
  }

  protected boolean checkContinue() {
    return loadedKinds.size() > 0;
  }

  public boolean isLoaded(ServerDataType dataType, boolean filtered) {
    // Answers with set membership. In a restricted load only membership counts; in a full load the
    // filtered flag alone also makes the answer true.
    if (restrictedToKinds) return loadedKinds.contains(dataType);
    else return loadedKinds.contains(dataType) || filtered;
  }

  public List loadProjects(Collection items) {
    boolean updated = false;
    // Without an id filter, every item is merged and any non-empty input counts as an update. With
    // a filter, only items whose id parses to an integer in allowedIds are merged; an unparsable
    // id becomes -1 and is skipped.
    if (allowedIds == null) {
      for (Iterator ii = items.iterator(); ii.hasNext();) {
        FieldValues v = (FieldValues) ii.next();
        mergeProject(v);
      }
      updated = items.size() > 0;
    } else {
      for (Iterator ii = items.iterator(); ii.hasNext();) {
        FieldValues v = (FieldValues) ii.next();
        int pid = Util.toInt((String) v.get(ProjectFields.ID), -1);
        if (pid != -1 && allowedIds.contains(pid)) {
          mergeProject(v);
          updated = true;
        }
      }
    }
    // The listener always receives the whole accumulated project list, not just this batch.
    // PROJECTS is removed from the awaited kinds only once something has been merged.
    if (updated) {
      dataStore.onEvent(new ProjectGroup(ServerDataType.PROJECTS, projectItems));
      loadedKinds.remove(ServerDataType.PROJECTS);
    }
    // The returned view is read-only, but it reflects later merges.
    return this.projectItemsView;
  }

  private void mergeProject(FieldValues item) {
    Object key = item.get(ProjectFields.ID);
    // An item without an id cannot be matched. It trips the assertion when assertions are enabled
    // and is otherwise ignored.
    if (key == null) {
      assert false;
      return;
    }
    // An item whose id matches a stored project is merged into it field by field. A non-empty
    // incoming value that differs replaces the stored one if the stored value is empty, or if the
    // key is neither project URL field. For example, stored {name A, url u1} merged with incoming
    // {name B, url u2, description ""} gives {name B, url u1}.
    boolean found = false;
    for (FieldValues stored : projectItems) {
      if (!key.equals(stored.get(ProjectFields.ID)))
        continue;
      found = true;
      for (Iterator ii = item.keys().iterator(); ii.hasNext();) {
        TypedKey pk = (TypedKey) ii.next();
        Object iv = item.get(pk);
        if (isEmptyValue(iv))
          continue;
        Object sv = stored.get(pk);
        if (!Util.equals(iv, sv) && (isEmptyValue(sv) || canReplace(pk, sv, iv)))
          stored.put(pk, iv);
      }
      break;
    }
    if (!found) {
      // remove empty values
      Set keys = item.keys();
      // The loop runs over an array copy of the keys, so entries can be removed from the item
      // during iteration. The passed item itself is changed and then added to the list.
      for (TypedKey key1 : (TypedKey[]) keys.toArray(new TypedKey[keys.size()])) {
        Object value = item.get(key1);
        if (isEmptyValue(value))
          item.remove(key1);
      }
      projectItems.add(item);
    }
  }

  private boolean canReplace(TypedKey key, Object sv, Object iv) {
    // Both URL fields are filled only while empty; once set, they are never overwritten by a
    // merge.
    return key != ProjectFields.PROJECT_SITE_URL && key != ProjectFields.PROJECT_URL;
  }

  private boolean isEmptyValue(Object v) {
    // Null and the empty string count as empty; a string of spaces or any other type does not.
    return v == null || v instanceof String && ((String) v).length() == 0;
  }

  public List getProjectItems() {
    return projectItemsView;
  }

  public List getIssueTypes() {
    // Null until an ISSUE_TYPES result has been stored.
    return issueTypes;
  }

  /**
   * Keeps values loaded by one loader for another to merge, e.g. custom fields and project roles
   * from SOAP, read back by the page loader through getFieldsFor. Nothing is stored by this.
   */
  public void setValues(ServerDataType type, FieldValues[] values) {
    loadedValues.put(type, values);
  }

  /**
   * The values kept by setValues for the kind, or null.
   */
  public FieldValues[] getFieldsFor(Object kind) {
    return (FieldValues[]) loadedValues.get(kind);
  }
}
