/*
 * Keeps a connection's custom fields: it creates and updates field artifacts from server metadata,
 * builds search conditions per field, and writes field values into issue requests. addField and
 * updateField run a create or sync task with up to five retries, then wrap the resulting value in
 * a holder made by the field's editor. On update, resolveFieldType picks the editor and hasChanged
 * decides whether any write happens at all. The search methods find the field's handler, take an
 * operator store by key and let it build the condition, returning null when either piece is
 * missing.
 */
package app.issue;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class CustomFieldManager extends AbstractFieldManager {

  public CustomFieldManager(ComponentContainer context) {
    super(context);
  }

  @Override
  protected void initialize() {
    IssueSource source = (IssueSource) context.get(IssueSource.LOG);
    final Map map = createFieldMap();
    new LabelMigrator(source.getCoreContext(), source.getDisplayPath(), map).migrate();
    super.initialize();
  }

  /**
   * The attribute type is derived from the raw type id, and the raw id is kept as the field's jira
   * type; no change set is passed.
   */
  public ConfiguredField createField(String id, String jiraType, String name) {
    return createField(id, JiraFieldTypes.typeOf(jiraType), name, jiraType, null);
  }

  public ConfiguredField createField(String id, FieldType2 attrType, String name, String jiraType,
    ChangeSet2 changes)
  {
    // Start-up and readiness are ensured before any lookup. A non-null name is trimmed, so " Due "
    // and "Due" give the same name, while null passes through unchanged.
    Bootstrap.ensureStarted();
    ensureReady();
    if (name != null) {
      name = name.trim();
    }
    ArtifactUpdater updater = new ArtifactUpdater(this, id, attrType, jiraType, name, changes);
    return (ConfiguredField) getOrCreate(id, updater);
  }

  protected String describe(Issue issue) {
    return ConfiguredField.readKey(issue);
  }

  protected void onFieldChanged(Issue aTrigger, Issue aChanged) {
    // do nothing
  }

  protected Query buildQuery() {
    Factory factory = getFactory();
    CommandFactory fac = factory.getCommandFactory();
    // Matches artifacts that carry the custom-field flag and also satisfy the config's constraint;
    // both parts come from the same command factory and are ANDed.
    Expression expr = fac.and(getFieldManager().getFlagValue(fac), getConfig().createConstraint(fac));
    return factory.getQuery().filter(expr);
  }

  private CustomFieldHandler findFieldType(Artifact artifact) {
    return getFieldManager().getFieldDescriptor(artifact);
  }

  private IssueFieldContext getContext() {
    IssueFieldContext context = (IssueFieldContext) this.context.get(IssueFieldContext.ROLE);
    assert context != null : this.context;
    return context;
  }

  /**
   * Builds the parameter map and the path customFields/attribute/<id> under the config's provider,
   * then runs the create task up to five times. The task writes the new artifact into the
   * one-element array. Success needs both a true result and a non-null artifact; otherwise a
   * warning is logged and null is returned.
   */
  final ConfiguredField addField(String id, FieldType2 attrType, String jiraId, String jiraName, ChangeSet2 changes) {
    CustomFieldHandler editor = FieldEditors.findEditor(attrType, jiraId);
    IssuePrototypeContext config = getConfig();
    IssueStore store = (IssueStore) context.get(IssueStore.log);
    Factory factory = getFactory();
    CustomFieldAttributes fields = getFieldManager();
    Map params = buildParams(id, editor, jiraName, attrType, jiraId, config, fields);
    NameNode fetcher = config.getProvider("customFields").child("attribute").child(id);
    Artifact[] artifact = new Artifact[]{null};
    ArtifactCreateTask task = new ArtifactCreateTask(this, factory, fetcher, params, artifact, changes);
    // The store's update task is passed only when a store is registered; without a store, null is
    // passed.
    if (FieldUtils.runWithRetries(5, task, (store == null) ? null : store.updateTask) && artifact[0] != null) {
      FieldValue valueHolder = artifact[0].getFieldValue();
      ConfiguredField field = editor.createHolder(valueHolder, fields, changes);
      field.getKey2();
      return field;
    }
    Log.warn("error or collision creating field " + id + " " + jiraName + ", ignoring");
    return null;
  }

  ConfiguredField updateField(ConfiguredField field, FieldType2 attrType, String jiraId, String jiraName,
    ChangeSet2 changes)
  {
    CustomFieldHandler expectedEditor = FieldEditors.findEditor(attrType, jiraId);
    // A type that has no editor returns null before anything is read from the field.
    if (expectedEditor == FieldEditors.NO_EDITOR) {
      return null;
    }
    String id = field.getId();
    CustomFieldHandler currentEditor = field.getHandler();
    String name = field.getName();
    String label = field.getLabel();
    // Example: expected NUMBER_EDITOR, no raw id and a stored TEXT_EDITOR resolve to
    // NUMBER_EDITOR. That differs from the current editor, so hasChanged is true and a sync runs.
    CustomFieldHandler resolvedEditor = resolveFieldType(expectedEditor, jiraId, currentEditor, label);
    if (!hasChanged(resolvedEditor, jiraName, jiraId, currentEditor, name, label)) {
      return null;
    }
    // NUMBER_EQUALS becomes NUMBER_RANGE when the number editor is chosen.
    FieldType2 adjustedAttrType = adjustType(attrType, resolvedEditor);
    IssueStore store = (IssueStore) context.get(IssueStore.log);
    CustomFieldAttributes fields = getFieldManager();
    FieldValue[] artifact = new FieldValue[]{null};
    final ArtifactSyncTask task = new ArtifactSyncTask(this, id, resolvedEditor, jiraName, adjustedAttrType,
      jiraId, fields, field, changes, artifact);
    if (FieldUtils.runWithRetries(5, task, (store == null) ? null : store.updateTask) && artifact[0] != null) {
      // After a successful sync into a label field type, the id is registered with LabelMigrator
      // under the display path.
      if (resolvedEditor instanceof LabelFieldType) {
        IssueSource source = (IssueSource) context.get(IssueSource.LOG);
        LabelMigrator.addLabel(id, source.getDisplayPath());
      }
      FieldValue valueHolder = artifact[0];
      ConfiguredField newField = resolvedEditor.createHolder(valueHolder, fields, changes);
      newField.getKey2();
      return newField;
    }
    final String msg = "error or collision when updating " + field + ", ignoring";
    Log.warn(msg);
    return null;
  }

  /**
   * Chooses the editor for a field whose stored editor may differ from the incoming one.
   */
  private CustomFieldHandler resolveFieldType(CustomFieldHandler expectedEditor, String jiraId, CustomFieldHandler currentEditor, String label) {
    // The number special cases are tried first. Next, a known raw id takes the incoming editor.
    // With only a label, the incoming editor wins only when isCompatible allows it, so an incoming
    // date type replaces the stored editor, while any other incoming type keeps the stored one.
    CustomFieldHandler numEditor = resolveNumberType(expectedEditor, jiraId, currentEditor, label);
    if (numEditor != null) return numEditor;
    if (jiraId != null) return expectedEditor;
    if (label != null) {
      if (isCompatible(expectedEditor, currentEditor, label)) return expectedEditor;
      else return currentEditor;
    }
    return expectedEditor;
  }

  private FieldType2 adjustType(FieldType2 attrType, CustomFieldHandler handler) {
    if (attrType == FieldType2.NUMBER_EQUALS && handler == FieldEditors.NUMBER_EDITOR)
      return FieldType2.NUMBER_RANGE;
    else
      return attrType;
  }

  private CustomFieldHandler resolveNumberType(CustomFieldHandler expectedEditor, String jiraId, CustomFieldHandler currentEditor,
    String label)
  {
    // Incoming number over a stored text editor, with no raw id, switches to the number editor.
    if (expectedEditor == FieldEditors.NUMBER_EDITOR && jiraId == null &&
      currentEditor == FieldEditors.TEXT_EDITOR)
    {
      return FieldEditors.NUMBER_EDITOR;
    }
    // Incoming text over a stored number editor stays numeric when the raw id is the float
    // custom-field type id.
    if (expectedEditor == FieldEditors.TEXT_EDITOR && currentEditor == FieldEditors.NUMBER_EDITOR &&
      "com.atlassian.jira.plugin.system.customfieldtypes:float".equals(jiraId))
    {
      return FieldEditors.NUMBER_EDITOR;
    }
    // Null tells resolveFieldType that neither case applies.
    return null;
  }

  private boolean isCompatible(CustomFieldHandler newType, CustomFieldHandler oldType, String label) {
    // Only date field types count as compatible; oldType and label are not consulted.
    if (newType instanceof DateFieldType) return true;
    return false;
  }

  private static boolean hasChanged(CustomFieldHandler resolvedEditor, String jiraName, String jiraId,
    CustomFieldHandler currentEditor, String name, String label)
  {
    // A different editor always counts as a change. Name and raw id count only when the incoming
    // value is non-null. Example: same editor, jiraName null and jiraId equal to the label give
    // false.
    if (!Util.equals(resolvedEditor, currentEditor)) return true;
    if (jiraName != null && !Util.equals(jiraName, name)) return true;
    if (jiraId != null && !Util.equals(jiraId, label)) return true;
    return false;
  }

  final Map buildParams(String id, CustomFieldHandler editor, String name, FieldType2 attrType,
    String jiraId, IssuePrototypeContext config, CustomFieldAttributes fields)
  {
    // Starts from the editor's value map for the display name with FIELD_NAME set to the id, then
    // adds the provider, and fillMap adds entries for the attribute type.
    Map map = buildFieldMap(id, editor, name);
    map.put(IssueAttributes.THIS_PROVIDER, config.thisProvider);
    fields.fillMap(map, id, attrType, jiraId);
    return map;
  }

  final IssuePrototypeContext getConfig() {
    IssuePrototypeContext config = (IssuePrototypeContext) context.get(IssuePrototypeContext.PRIVATE_METADATA_KEY);
    // Only checked when assertions are enabled; otherwise a missing entry returns null.
    assert config != null : context;
    return config;
  }

  /**
   * The events of the custom-field cache, as the connection's groups take them: fired each time
   * a field is registered or unregistered.
   */
  public EventSource getCacheEvents() {
    return getFieldEvents();
  }

  public EventSource getSharedEvents() {
    // Returns the same source as getCacheEvents and getUpdateEvents.
    return getFieldEvents();
  }

  public EventSource getUpdateEvents() {
    return getFieldEvents();
  }

  public CustomFieldAttributes getFieldManager() {
    // Read through getContext on every call, so it follows the container's current entry.
    return getContext().customFieldAttributes;
  }

  private Map buildFieldMap(String id, CustomFieldHandler editor, String name) {
    IssueFieldContext context = (IssueFieldContext) this.context.get(IssueFieldContext.ROLE);
    assert context != null;
    Map map = editor.getValueMap(name, context);
    map.put(IssueAttributes.FIELD_NAME, id);
    return map;
  }

  public BaseMarker searchByValue(Artifact reference, Artifact referenced) {
    CustomFieldHandler handler = findFieldType(reference);
    // A missing handler asserts and returns null. Otherwise the referenced artifact's latest value
    // is searched with the single-reference operator.
    if (handler == null) {
      assert false : reference;
      return null;
    }
    return search(SearchOperators.singleRefKey, reference, referenced.getFieldValue().getArtifactValue());
  }

  private BaseMarker search(TypedKey operatorKey, Artifact field, Object values) {
    CustomFieldHandler fieldType = findFieldType(field);
    // Without a handler, or without an operator store for the key, a "relaxed" warning is logged
    // and null is returned instead of a condition.
    if (fieldType == null) {
      Log.warn("search conditions relaxed 1 [" + field + "]");
      return null;
    }
    SearchOperators opType = fieldType.getStore(operatorKey);
    if (opType == null) {
      Log.warn("search conditions relaxed 2 [" + field + ", " + operatorKey + "]");
      return null;
    }
    return opType.createCondition(getContext(), getFieldManager(), field, values, fieldType);
  }

  public BaseMarker searchList(Artifact reference, List values, TypedKey picksKey) {
    // An empty list is rejected with an assertion and null.
    if (values.isEmpty()) {
      assert false;
      return null;
    }
    if (SearchOptions2.SINGLE_VALUE == picksKey) {
      // SINGLE_VALUE keeps only the first value. Any key other than SINGLE_VALUE or MULTI_VALUE
      // returns null.
      values = values.subList(0, 1);
      assert values.size() == 1;
    } else if (SearchOptions2.MULTI_VALUE != picksKey) {
      assert false : picksKey;
      return null;
    }
    ConfiguredField field = (ConfiguredField) lookupField(reference);
    if (field != null && JiraFieldTypes.isUrl(field.getLabel())) {
      // URL fields are searched by a single full address
      String str = StringUtils2.join(values, " ");
      if (str.indexOf("://") < 0) str = "http://" + str;
      values = Collections.singletonList(str);
    }
    return search(SearchOperators.anySubstringKey, reference, values);
  }

  public BaseMarker searchDate(Artifact reference, Date remoteDate, boolean inclusive) {
    // inclusive selects dateAfterKey, and false selects dateBeforeKey.
    return search(inclusive ? SearchOperators.dateAfterKey : SearchOperators.dateBeforeKey, reference, remoteDate);
  }

  public BaseMarker searchNumber(Artifact reference, BigDecimal number, boolean inclusive) {
    // inclusive selects numLessKey, and false selects numGreaterKey.
    return search(inclusive ? SearchOperators.numLessKey : SearchOperators.numGreaterKey, reference, number);
  }

  public BaseMarker searchDecimal(Artifact reference, BigDecimal number) {
    return search(SearchOperators.numEqualsKey, reference, number);
  }

  public Set searchText(List value) {
    HashSet result = Collections15.hashSet();
    Collection fields = getFieldCollection();
    for (Iterator i = fields.iterator(); i.hasNext();) {
      ConfiguredField field = (ConfiguredField) i.next();
      CustomFieldHandler handler = field.getHandler();
      // Only fields whose handler has a substring operator contribute, and null conditions are
      // dropped, so the set holds at most one condition per field.
      SearchOperators store = handler.getStore(SearchOperators.anySubstringKey);
      if (store != null) {
        final BaseMarker condition = store.createCondition(getContext(), getFieldManager(),
          field.getArtifact(), value, handler);
        if (condition != null) result.add(condition);
      }
    }
    return result;
  }

  /**
   * Imports and adds custom fields. For date fields, the JIRA contexts of the
   * fields are put into {@code contexts}.
   *
   * @return changes collected while importing the fields
   */
  public Wcn importFields(IssueStore store, ProjectGroup customFields, Map contexts) {
    ChangeSet2 changes = new ChangeSet2();
    for (Iterator ii = customFields.getEntries().iterator(); ii.hasNext();) {
      FieldValues cf = (FieldValues) ii.next();
      FieldType2 fftype = (FieldType2) cf.get(JiraFieldTypes.FIELD_TYPE_KEY);
      final String id = (String) cf.get(JiraFieldTypes.ID_KEY);
      final String name = (String) cf.get(JiraFieldTypes.NAME_KEY);
      // Entries without a type are logged and skipped, so a single bad entry does not stop the
      // import.
      if (fftype == null) {
        Log.warn("Unknown type. name:" + name + " id:" + id);
        continue;
      }
      // The raw type id is not known here, so null is passed. Every field adds to the one change
      // set that is built at the end.
      ConfiguredField holder = createField(id, fftype, name, null, changes);
      if (holder != null) {
        holder.applyDefaults(store, cf, changes);
        IntKeySet contextIds = (IntKeySet) cf.get(JiraFieldTypes.JIRA_CONTEXT_KEY);
        // Only date and date-time fields are recorded, keyed by their holder; the context ids may
        // be null.
        if (fftype == FieldType2.DATE || fftype == FieldType2.DATE_TIME)
          contexts.put(holder, contextIds);
        JiraContext ctx = (JiraContext) context.get(JiraContext.CONTEXT_KEY);
        // Context ids are registered with the page state only when both the ids and the context
        // are present.
        if (contextIds != null && ctx != null)
          ctx.getPageState().registerKeys(id, contextIds);
      }
    }
    return changes.build();
  }

  public CollectionModel getAllFields() {
    Set allFields = getFieldCollection();
    Collection predetermined = getContext().fieldBindings.getTextSearchFields();
    // Combines the predetermined text-search fields with the full field set under the ALL filter.
    return new FilteredQueryFactory(this, FieldFilters.ALL, predetermined, allFields);
  }

  public CollectionModel getSearchableFieldIds() {
    Collection fields = getFieldCollection();
    List refs = Collections15.arrayList();
    for (Iterator ii = fields.iterator(); ii.hasNext();) {
      ConfiguredField field = (ConfiguredField) ii.next();
      CustomFieldHandler handler = field.getHandler();
      if (handler instanceof AbstractCustomField) {
        AbstractCustomField acf = (AbstractCustomField) handler;
        // Only single-valued AbstractCustomField handlers are listed; multi-valued fields and
        // other handler types are left out.
        if (!acf.isMultiValued()) refs.add(field.getArtifact());
      }
    }
    return new ListModel(refs);
  }

  /**
   * The constraints that the custom fields add to a query in the host's filter pipeline (see
   * FilterOps): the default ones.
   */
  public Constraint getPrimaryFilter() {
    return Constraints.PRIMARY;
  }

  public Constraint getSecondaryFilter() {
    return Constraints.SECONDARY;
  }

  public BaseMarker searchSet(Artifact field, Set values) {
    return search(SearchOperators.subsetKey, field, values);
  }

  public void updateValues(IssueRequestParams writer, Map values, ArtifactValue by) {
    IssueFieldContext context = getContext();
    for (Iterator ii = values.keySet().iterator(); ii.hasNext();) {
      Artifact field = (Artifact) ii.next();
      // Keys without the custom-field flag are skipped silently. A flagged key with no holder
      // asserts and is skipped.
      if (!context.customFieldAttributes.isFlagged(field)) continue;
      ConfiguredField holder = (ConfiguredField) getField(field);
      if (holder == null) {
        assert false : field;
        continue;
      }
      Bindings changeDetails = (Bindings) values.get(field);
      holder.writeValue(writer, changeDetails, by);
    }
  }

  protected ConfiguredField instantiateField(Artifact artifact) {
    CustomFieldHandler type = findFieldType(artifact);
    final FieldValue valueHolder = artifact.getFieldValue();
    // The holder is built without a change set, unlike in addField and updateField.
    ConfiguredField field = type.createHolder(valueHolder, getFieldManager(), (ChangeSet2) null);
    field.getKey2();
    return field;
  }

  protected FieldHolder instantiateFieldPlain(Artifact artifact) {
    return instantiateField(artifact);
  }
}
