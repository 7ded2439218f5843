/*
 * Caches per-project dependency data and custom field scheme key sets, persists both, and notifies
 * listeners when they change. perKeyCaches maps a project id string to a QueryStateStore holding
 * included issue type keys, excluded security level ids and IssueKeyIndex entries.
 * customFieldCaches maps scheme keys to IntKeySet values. Every write that changes data calls
 * markDirty, which fires the invalidator and triggers the background flush. Each map is guarded by
 * its own monitor, and save and load also lock the shared persistence holder so they cannot
 * interleave.
 */
package app.issue;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

/**
 * Field value dependency tracker.
 *
 * This class looks up existing associations for field values and stores these associations.
 */
public class JiraDependencyCache {
  /**
   * Written under VERSION_KEY. On load, any other value, including a missing record read as 0,
   * drops the saved data.
   */
  private static final int CACHE_VERSION = 1;
  private static final String VERSION_KEY = "version";

  private final JiraContext context;
  private final Storage store;
  private final Map perKeyCaches = Collections15.hashMap();
  private final Map customFieldCaches = Collections15.hashMap();
  final ChangeNotifier invalidator = new ChangeNotifier();
  /**
   * Created with a 5000 ms argument and ControllerStartTask on this class's background executor;
   * markDirty calls trigger on it.
   */
  private final Throttle flushTask = new Throttle(5000L, BackgroundExecutor.forClass(JiraDependencyCache.class),
    new ControllerStartTask(this));
  /**
   * Shared holder for the per-key map. Its monitor serialises saveToStore and loadFromStore, and
   * both clear it after use.
   */
  private final MapPersistable persistence = MapPersistable.create(
    new ElementPersistable(), new SecurityLevelState(this));
  private static final String CUSTOM_FIELD_STORE_KEY = "cfmap";

  /**
   * Writes three records in order: the version, the per-key map under "*", and the custom field
   * map under "cfmap". Each map is read while its own lock is held.
   */
  final void saveToStore() {
    synchronized (persistence) {
      Persistence.save(store, VERSION_KEY, new ElementPersistable(CACHE_VERSION));
      synchronized (perKeyCaches) {
        persistence.setValue(perKeyCaches);
        Persistence.save(store, "*", persistence);
      }
      persistence.clear();

      synchronized (customFieldCaches) {
        MapPersistable cfpersistence = new MapPersistable(new ElementPersistable(), new OptionalValueHolder());
        cfpersistence.setValue(customFieldCaches);
        Persistence.save(store, CUSTOM_FIELD_STORE_KEY, cfpersistence);
        cfpersistence.clear();
      }
    }
  }

  /**
   * On a version mismatch it resets the context's dependencies and loads nothing. Otherwise the
   * stored per-key map is merged into the current one, while the custom field map replaces the
   * current contents. A record that fails to load is only logged, and markDirty runs in every
   * case, outside the lock.
   */
  final void loadFromStore() {
    synchronized (persistence) {
      int version = 0;
      ElementPersistable reader = new ElementPersistable();
      // A missing record or a null value leaves version at 0, which never equals CACHE_VERSION
      // (1), so that data is dropped.
      if (Persistence.load(store, VERSION_KEY, reader) && reader.getValue() != null) {
        version = ((Integer) reader.getValue()).intValue();
      }
      if (version != CACHE_VERSION) {
        Log.debug("jira dependency data has incompatible version, dropping");
        context.resetDependencies();
      } else {
        if (Persistence.load(store, "*", persistence)) {
          Map m = (Map) persistence.getValue();
          synchronized (perKeyCaches) {
            perKeyCaches.putAll(m);
          }
          persistence.clear();
        } else {
          Log.debug("cannot read JDM data");
        }

        MapPersistable cfpersistence =
          new MapPersistable(new ElementPersistable(), new OptionalValueHolder());
        if (Persistence.load(store, CUSTOM_FIELD_STORE_KEY, cfpersistence)) {
          Map cmap = ((Map) cfpersistence.getValue());
          synchronized (customFieldCaches) {
            customFieldCaches.clear();
            customFieldCaches.putAll(cmap);
          }
          cfpersistence.clear();
        } else {
          Log.debug("cannot read custom field data");
        }
      }
    }
    markDirty();
  }

  public JiraDependencyCache(JiraContext context, Storage store) {
    this.context = context;
    this.store = store;
  }

  /**
   * Only schedules ControllerStopTask on this class's background executor and returns at once.
   */
  public void start() {
    BackgroundExecutor.forClass(JiraDependencyCache.class)
      .execute(new ControllerStopTask(this));

  }

  /**
   * The three list fields watch every value of the binding for the issue type. TYPE watches only
   * top-level values and then maps them through a factory chosen by whether the usage's type is a
   * subtask. Any other field fails the assertion and gets an empty list.
   */
  public ValueList resolveFor(Lifespan life, IssueField field, Artifact type, ValueSource usage) {
    IssueFieldContext fields = context.getContainer();
    if (field == IssueField.LIST_VERSIONS) {
      return fetchIssues(life, type, fields.getAffectsVersionsBinding(), fields, false);
    } else if (field == IssueField.LIST_FIXED_VERSION) {
      return fetchIssues(life, type, fields.getFixVersionsBinding(), fields, false);
    } else if (field == IssueField.LIST_COMPONENTS) {
      return fetchIssues(life, type, fields.getComponentsBinding(), fields, false);
    } else if (field == IssueField.TYPE) {
      boolean includeSubtask = usage != null ? ParentTaskUtil.isSubtask(usage.getType()) : false;
      ValueList fitem = fetchIssues(life, type, fields.getTypeBinding(), fields, true);
      ValueList fmap = MappedList.filter(life, fitem,
        includeSubtask ? SelectableItem.FACTORY : SelectableItem.DEFAULT_FACTORY);
      return fmap;
    } else {
      assert false : field;
      return ValueList.EMPTY;
    }
  }

  /**
   * Uses the first included type id from the scheme's project bucket. With no bucket or no
   * included ids, it falls back to every type value for the settings, and it returns the first
   * value, or null when there are none.
   */
  public ColumnValue findFirstMatch(FieldValue2 scheme) {
    String key = toKeyString(scheme);
    QueryStateStore dependencyBucket = getBucket(key, false);
    List values = null;
    IssueValues2 issues = context.getContainer().getTypeBinding();
    if (dependencyBucket != null) {
      Set allSchemes = dependencyBucket.getIncluded();
      if (allSchemes != null && !allSchemes.isEmpty()) {
        String sid = (String) allSchemes.iterator().next();
        values = issues.getValuesById(sid, Queries.create(context.getSettings()));
        assert values.size() < 2 : values;
      }
    }
    if (values == null)
      values = issues.select(Queries.create(context.getSettings()));
    return values.isEmpty() ? null : (ColumnValue) values.get(0);
  }

  /**
   * With no usage, the selection covers the connection's settings and subtasks are not included.
   * The refresher is attached for the lifespan with the handle and the same selection.
   */
  public ValueList loadSet(Lifespan life, Artifact sourceType, IssueFieldContext context, ValueSource usage) {
    Bootstrap.checkThread();
    IssueSelection selection = usage != null ? usage.getSelection() : Queries.create(this.context.getSettings());
    final MappedList handle =
      MappedList.wrap(life, ValueQueries.watch(life, selection, context.getTypeBinding(), false));
    boolean includeSubtask = usage != null ? ParentTaskUtil.isSubtask(usage.getType()) : false;
    FieldValuesRefresher refresher = new FieldValuesRefresher(this, handle, selection, sourceType, includeSubtask);
    refresher.attach(life);
    return handle;
  }

  /**
   * Linear scan that returns the first selected type value whose artifact equals item, or null.
   */
  ColumnValue findMatchingIssue(IssueSelection query, Artifact item) {
    List fields = context.getContainer().getTypeBinding().select(query);
    ColumnValue selection = null;
    for (ColumnValue issue : (List<ColumnValue>) fields) {
      if (Util.equals(issue.getArtifact(), item)) {
        selection = issue;
        break;
      }
    }
    return selection;
  }

  /**
   * The query constrains the type field attribute to issueTypeId. When the binding has an empty
   * value, it is appended after the watched values.
   */
  private ValueList fetchIssues(Lifespan life, Artifact issueTypeId, IssueValues2 fields, IssueFieldContext context, boolean excludeSubtasks) {
    IssueTree query = Queries.createTree(this.context.getSettings());
    query.add(context.fieldBindings.typeField.getAttribute(), issueTypeId, true);
    ValueList list = excludeSubtasks ? fields.watchTopLevelValues(life, query) : fields.watchValues(life, query);
    ColumnValue singleValue = fields.getEmptyValue();
    if (singleValue != null) {
      list = MappedList.append(life, list, new FieldValue2[] {singleValue});
    }
    return list;
  }

  /**
   * First tries the entry for the second value's id in the first value's project bucket. If that
   * gives nothing and custom field data exists, both keys are parsed as ints and, when both are
   * positive, every scheme key whose IntKeySet contains the pair is collected. Example: project
   * "10000" and id "3" give 10000 and 3. Returns null when neither source applies, and an empty
   * set when the fallback runs but nothing matches.
   */
  public Set getRelatedKeys(FieldValue2 first, FieldValue2 second) {
    String sf = toKeyString(first);
    String ss = second.getId();
    IssueKeyIndex entry = getEntry(sf, ss, false);
    Set idList = entry == null ? null : entry.getKeys();
    synchronized (customFieldCaches) {
    if (idList == null && !customFieldCaches.isEmpty()) {
      // fall back to the custom field configurations
      int val1 = Util.toInt(sf, -1);
      int val2 = Util.toInt(ss, -1);
      if (val1 > 0 && val2 > 0) {
        idList = Collections15.hashSet();
        for (Iterator iterator = customFieldCaches.entrySet().iterator(); iterator.hasNext();) {
          Map.Entry entry1 = (Map.Entry) iterator.next();
          Object keys = entry1.getValue();
          String schemeId = (String) entry1.getKey();
          if (schemeId == null || keys == null)
            continue;
          if (((IntKeySet) keys).contains(val1, val2))
            idList.add(entry1.getKey());
        }
      }
    }
    }
    return idList;
  }

  /**
   * Finds the type value for the artifact and returns its project bucket's included set, or null
   * when no value or bucket is found.
   */
  public Set getKeysFor(Artifact type, IssueSelection query) {
    ColumnValue issue = findMatchingIssue(query, type);
    if (issue == null)
      return null;
    String key = toKeyString(issue);
    QueryStateStore bucket = getBucket(key, false);
    if (bucket != null)
      return bucket.getIncluded();
    else
      return null;
  }

  /**
   * The key is the project id as a decimal string, e.g. 10000 becomes "10000", or null when the
   * value has no project id.
   */
  final String toKeyString(FieldValue2 issue) {
    ProjectItem fields = context.getContainer().projectItem;
    Integer id = ProjectItem.getProjectId(issue);
    return id == null ? null : String.valueOf(id);
  }

  private IssueKeyIndex getEntry(String masterKey, String key, boolean createLazy) {
    QueryStateStore bucket = getBucket(masterKey, createLazy);
    if (bucket == null)
      return null;
    IssueKeyIndex entry = bucket.getOrCreate(key, createLazy);
    return entry;
  }

  /**
   * Lookup and lazy insertion happen under one lock, so concurrent callers get the same bucket per
   * key. A null key is never inserted.
   */
  QueryStateStore getBucket(String key, boolean createLazy) {
    QueryStateStore bucket = null;
    synchronized (perKeyCaches) {
      bucket = (QueryStateStore) perKeyCaches.get(key);
      if (bucket == null && createLazy && key != null) {
        bucket = new QueryStateStore();
        perKeyCaches.put(key, bucket);
      }
    }
    return bucket;
  }

  /**
   * Creates the bucket and entry when needed, as addEntry below also does. markDirty runs only
   * when the entry reports a change, so adding the same ids again causes no save.
   */
  public void addEntries(String masterKey, String key, Collection idList) {
    IssueKeyIndex entry = getEntry(masterKey, key, true);
    if (entry != null) {
      if (entry.addKeys(idList)) {
        markDirty();
      }
    }
  }

  public void addEntry(String masterKey, String key, String value, List idList) {
    IssueKeyIndex entry = getEntry(masterKey, key, true);
    if (entry != null) {
      if (entry.addValues(value, idList)) {
        markDirty();
      }
    }
  }

  /**
   * Searches the masterId bucket first, then every other bucket, and returns the first non-null
   * answer or null. masterType is passed as the flag and is not used as a key. Example:
   * lookupFlag(f, 10000, 3, 42) checks bucket "10000" for entry "3" and key "42".
   */
  public Boolean lookupFlag(int masterType, int masterId, int type, int id) {
    String master = Integer.toString(masterId);
    String typeId = Integer.toString(type);
    String sid = Integer.toString(id);
    QueryStateStore stateStore = getBucket(master, false);
    Boolean result = null;
    if(stateStore != null) {
      result = lookupInBucket(stateStore, typeId, sid, masterType);
      if (result != null)
        return result;
    }
    QueryStateStore[] stores = allBuckets();
    if (stores != null) {
      for (int i = 0; i < stores.length; i++) {
        QueryStateStore qss = stores[i];
        if (qss != stateStore) {
          result = lookupInBucket(qss, typeId, sid, masterType);
          if (result != null)
            break;
        }
      }
    }
    return result;
  }

  /**
   * Prefers the entry named masterKey, then scans every entry in the bucket, which includes that
   * entry again.
   */
  private Boolean lookupInBucket(QueryStateStore stateStore, String masterKey, String key, int flag) {
    IssueKeyIndex result = stateStore.getOrCreate(masterKey, false);
    if (result != null) {
      Boolean flagResult = result.lookup(flag, key);
      if (flagResult != null)
        return flagResult;
    }
    // look in all entries
    IssueKeyIndex[] candidates = stateStore.toArray();
    if (candidates != null)
      for (int j = 0; j < candidates.length; j++) {
        IssueKeyIndex issueKeyIndex = candidates[j];
        Boolean result1 = issueKeyIndex.lookup(flag, key);
        if (result1 != null)
          return result1;
      }
    return null;
  }

  /**
   * Snapshot taken under the lock so callers can iterate without holding it. It is null, not
   * empty, when there are no buckets.
   */
  private QueryStateStore[] allBuckets() {
    QueryStateStore[] stores = null;
    synchronized (perKeyCaches) {
      if (!perKeyCaches.isEmpty()) {
        Collection storeCollection = perKeyCaches.values();
        stores = (QueryStateStore[]) storeCollection
          .toArray(new QueryStateStore[storeCollection.size()]);
      }
    }
    return stores;
  }

  /**
   * Listeners are notified first, then the flush is triggered.
   */
  private void markDirty() {
    invalidator.fireChanged();
    flushTask.trigger();
  }

  /**
   * The ordering starts from the current related keys. A SyncSetAction holding both values and the
   * ordering listens to invalidator for the lifespan.
   */
  public ContentSource watchRelated(Lifespan life, final FieldValue2 first, final FieldValue2 second) {
    Set keys = getRelatedKeys(first, second);
    final Ordering result = Ordering.create(keys);
    invalidator.addListener(life, new SyncSetAction(this, first, second, result));
    return result;
  }

  /**
   * When issue types differ in their project restrictions, it builds a map from project id to type
   * keys and stores each list as that project's included set. Every other known project's included
   * set is then cleared, so when no split is needed all are cleared. markDirty runs once if any
   * set changed.
   */
  public void updateIssueTypes(ProjectGroup descriptor) {
    assert descriptor.getAnchor() == ServerDataType.ISSUE_TYPES;
    List data = descriptor.getEntries();
    boolean dirty = false;
    Set projectsWithSubtasks;
    if (needsSplit(data)) {
      AuthToken splitter = AuthToken.create();
      for (Iterator iterator = data.iterator(); iterator.hasNext();) {
        FieldValues fieldValues = (FieldValues) iterator.next();
        String key = (String) fieldValues.get(SubtaskFields.ID);
        List avList = (List) fieldValues.get(SubtaskFields.ONLY_IN_PROJECTS_KEY);
        // Types with no project list add nothing, so they appear in no project's included set.
        if (avList == null) continue;
        for (Iterator idIterator = avList.iterator(); idIterator.hasNext();) {
          Integer id = (Integer) idIterator.next();
          splitter.add(String.valueOf(id), key);
        }
      }
      projectsWithSubtasks = splitter.keySet();

      for (Iterator iterator = projectsWithSubtasks.iterator(); iterator.hasNext();) {
        String key = (String) iterator.next();
        QueryStateStore stateStore = getBucket(key, true);
        if (stateStore != null) {
          List included = splitter.getAll(key);
          if (stateStore.setIncluded(included))
            dirty = true;
        }
      }
    } else {
      projectsWithSubtasks = Collections15.emptySet();
    }
    Set keys = snapshotKeys();
    keys.removeAll(projectsWithSubtasks);
    for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
      String key = (String) iterator.next();
      QueryStateStore stateStore = getBucket(key, true);
      if (stateStore != null) {
        if (stateStore.setIncluded((List) null))
          dirty = true;
      }
    }
    if (dirty)
      markDirty();
  }

  /**
   * Replaces the project's excluded set with the non-null level ids, keeping their order, and
   * returns whether that changed anything. Null input returns false with no work.
   */
  public boolean updateSecurityLevels(Integer projectId, ProjectGroup descriptor) {
    if (projectId == null || descriptor == null)
      return false;
    assert descriptor.getAnchor() == ServerDataType.SECURITY_LEVELS : descriptor;
    String key = String.valueOf(projectId);
    QueryStateStore bucket = getBucket(key, true);
    assert bucket != null;
    LinkedHashSet secIds = Collections15.linkedHashSet();
    for (Iterator iterator = descriptor.getEntries().iterator(); iterator.hasNext();) {
      FieldValues level = (FieldValues) iterator.next();
      String secId = (String) level.get(IconPreferenceKeys.ID);
      if(secId != null)
        secIds.add(secId);
    }
    boolean dirty = bucket.setExcluded(secIds);
    if(dirty)
      markDirty();
    return dirty;
  }

  /**
   * Returns true as soon as two types differ: one restricted and one not, or two lists of
   * different size or members. Examples: [null, null] gives false, [[1,2],[2,1]] gives false,
   * [[1], null] gives true, and [null, [1]] gives true through the i > 0 check.
   */
  private boolean needsSplit(List data) {
    Set first = null;
    for (int i = 0; i < data.size(); i++) {
      FieldValues values = (FieldValues) data.get(i);
      List avList = (List) values.get(SubtaskFields.ONLY_IN_PROJECTS_KEY);
      if (avList == null) {
        if (first != null)
          return true;
      } else if (first == null) {
        if (i > 0)
          return true;
        else
          first = Collections15.hashSet(avList);
      } else {
        assert first != null && avList != null;
        if (first.size() != avList.size())
          return true;
        if (!first.containsAll(avList))
          return true;
      }
    }
    return false;
  }

  private Set snapshotKeys() {
    Set keys;
    synchronized (perKeyCaches) {
      keys = Collections15.hashSet(perKeyCaches.keySet());
    }
    return keys;
  }

  /**
   * Iterates a snapshot of the keys and returns those whose excluded set holds the security level
   * key.
   */
  public Collection findKeysContaining(String secLevelKey) {
    Set master = Collections15.hashSet();
    Set snapshotKeys = snapshotKeys();
    for (Iterator iterator = snapshotKeys.iterator(); iterator.hasNext();) {
      String key = (String) iterator.next();
      QueryStateStore stateStore = getBucket(key, false);
      if (stateStore == null)
        continue;
      Set excluded = stateStore.getExcluded();
      if (excluded == null)
        continue;
      if (excluded.contains(secLevelKey))
        master.add(key);
    }
    return master;
  }

  /**
   * Stores the set only when it is not equal to the current one. Null data is ignored, so an entry
   * cannot be removed here.
   */
  public void registerKeys(String schemeKey, IntKeySet data) {
    if (data == null)
      return;
    boolean modified;
    synchronized (customFieldCaches) {
      Object old = customFieldCaches.get(schemeKey);
      modified = !data.equals(old);
      if (modified) customFieldCaches.put(schemeKey, data);
    }
    if (modified) {
      markDirty();
    }
  }

  public ChangeSource getInvalidator() {
    return invalidator;
  }
}
