/*
 * Builds and holds a connection's issue field model. The constructor creates attribute artifacts
 * under the attrs node and wires the field editors that depend on each other. initFields registers
 * value bindings with the model registry and keeps several in fields or in bindingsByField, and
 * initFactories rebuilds the columns through IssueColumnsBuilder and fires the metadata signal.
 * Static helpers find the context for an issue, list or request through its issue source. Date
 * formats come from a pattern stored on the field, then per-field system properties cached in
 * FORMAT_CACHE, then custom field settings, and shared SimpleDateFormat instances are always
 * cloned before they are handed out.
 */
package app.issue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

/**
 * Holds the issue field attributes, editors and column bindings. The constructor builds the
 * attributes; bindings exist only after initFields.
 */
public class IssueFieldContext extends ProviderBase {
  public static final ServiceRole ROLE = ServiceRole.create(IssueFieldContext.class);
  /** The key the connector registers the field context under in its container. */
  public static final Logger KEY = Logger.create(IssueFieldContext.class);

  /**
   * Renderer used by createBinding for every collected user binding, so reporter, assignee,
   * watcher and voter values all render the same way.
   */
  public static final CellFormatter DEFAULT_RENDERER = new AliasRenderer();

  /**
   * Maps a field id to the format built from its jira.format.<id> property, or to null when that
   * property is absent or invalid. It is read and written only inside the class-locked
   * getCachedFormat and never cleared, so a property set after the first lookup for an id is not
   * seen.
   */
  private static final Map FORMAT_CACHE = Collections15.hashMap();
  /**
   * Read once when the class loads, from the jira.locale property, and US when that is unset;
   * newFormat uses it, and so does createFormat when no locale is given.
   */
  private static final Locale DEFAULT_LOCALE = defaultLocale();
  /**
   * setLinkType writes the chosen link type's name under this key, and createLinkField reads it to
   * preselect that type.
   */
  private static final String LINK_TYPE_KEY = "linkType";
  private static final String DATETIME_PATTERN = "dd/MMM/yy hh:mm a";
  /**
   * Shared templates: SimpleDateFormat keeps mutable state and is not thread-safe, so
   * getDateFormat only ever returns clones of these two.
   */
  private static final SimpleDateFormat DATETIME_FORMAT =
    new SimpleDateFormat(DATETIME_PATTERN, defaultLocale());
  private static final String DATE_PATTERN = "dd/MMM/yy";
  private static final SimpleDateFormat DATE_FORMAT =
    new SimpleDateFormat(DATE_PATTERN, defaultLocale());

  public final NameNode attributes;
  public final Artifact typeProvider;
  public final Artifact providerId;
  public final IssueFields fieldBindings;
  public final IssueTypeEditor issueTypeEditor;
  public final PriorityField priorityField;
  public final UnknownStatusField unknownStatusField;
  public final ResolutionField resolutionField;
  public final ProjectItem projectItem;
  public final NoComponentRow componentRow;
  public final VersionEditor versionEditor;
  public final SecurityLevelField securityLevelField;
  public final SecurityGroupProvider securityGroups;
  /**
   * Holds the columns builder and a ProjectScopedFilter, both added in the constructor;
   * getListenerHub exposes it.
   */
  private final ModelListenerGroup listenerHub = new ModelListenerGroup();
  public final IssueNotifier notifier = new IssueNotifier();
  /**
   * The issues that the field context serves; set once the fields are built.
   */
  public final FieldRequest request;
  private final ChangeSignal metadataEvents = new ChangeSignal();
  /**
   * Created lazily, once, by getDataStore; it stays null until that is first called.
   */
  private ChangeSignal commitEvents;
  public final IssueListResolver issueResolver = new IssueListResolver();
  final Connection connection;
  private final LinkSource linkSource;
  /**
   * The states of the connection's issue views, and the users and field values that they resolve.
   */
  final ViewState.Registry viewStates = new ViewState.Registry();
  final ValueCache valueCache = new ValueCache(this);
  public final UserGroupField assigneeGroup;
  public final UserGroupField reporterGroup;
  public final CommentAttributes commentAttributes;
  public final LinkManager linkManager;
  public final AttachmentFieldSet attachmentFieldSet;
  public final WorkflowActionDef workflowActionDef;
  public final CustomFieldAttributes customFieldAttributes;
  public final WorklogManager worklogManager;
  /**
   * The parts that make the issue table's columns of comments, attachments, workflow actions,
   * links and work log.
   */
  public final CommentAttributes comments;
  public final AttachmentFieldSet attachments;
  public final WorkflowActionDef workflowSource;
  public final LinkManager linksSource;
  public final WorklogManager worklogSource;
  public final UserLookup valueLookup = new UserLookup(this);

  /**
   * Maps an IssueField to its binding; initFields fills it for RESOLUTION, TYPE and ASSIGNEE only,
   * and getBindingByField reads it.
   */
  private final Map bindingsByField = Collections15.hashMap();
  /**
   * Returned as is by getLinkifiers, so callers add to this same list.
   */
  private final List linkifiers = Collections15.arrayList();
  private final IssueColumnsBuilder columnsBuilder;
  private final ModelRegistry modelRegistry;
  /**
   * Null until the end of initFields; getAllFields asserts that it is set.
   */
  private ModelState allFields;
  private IssueValues2 priorityBinding;
  private IssueValues2 typeBinding;
  private IssueValues2 componentsBinding;
  private IssueValues2 affectsVersionsBinding;
  private IssueValues2 fixVersionsBinding;
  private IssueValues2 projectBinding;
  private IssueValues2 statusBinding;
  private IssueValues2 assigneeBinding;
  private IssueValues2 customFieldsBinding;
  private IssueValues2 votersBinding;
  private IssueValues2 watchersBinding;
  private IssueValues2 linkTypesBinding;
  private FieldContent idBinding;
  private FieldContent environmentBinding;
  private FieldContent summaryBinding;
  private CommentsEntry workflowBinding;
  private final ComponentContainer context;
  final Artifact dateFormatAttribute;
  /**
   * True when assertions are disabled for this class; the checks below then skip throwing, and the
   * methods fall back to returning null or carrying on.
   */
  private static final boolean assertionsOff = !IssueFieldContext.class.desiredAssertionStatus();

  /**
   * Order matters here: projectItem must exist before the issue builder's project reference is
   * added, and that reference's target feeds the component, version, issue type and security level
   * editors. assigneeGroup and securityGroups must precede the comment, attachment and worklog
   * parts that take them. fieldBindings is assembled from all of these, and request is then made
   * from its project field.
   */
  public IssueFieldContext(final NameNode attrs, final ComponentContainer context, final Connection connection,
    final LinkSource _linkSource)
  {
    this.connection = connection;
    this.linkSource = _linkSource;
    modelRegistry = new ModelRegistry(context);
    attributes = attrs;
    this.context = context;
    // getOrCreate is given the path of the "type:provider" child of attrs, together with a
    // configurer bound to this context.
    typeProvider = getOrCreate(resolveType("type:provider"), new IssueConfigurer(this));
    providerId = createAttribute("providerID", ValueTypes.STRING);
    dateFormatAttribute = createAttribute("cfDateFormat", ValueTypes.STRING);

    priorityField = PriorityField
      .create(this, attrs, "Priority", IssueField.PRIORITY_ID, IssueField.PRIORITY);
    unknownStatusField = UnknownStatusField
      .create(this, attrs);
    final FieldBuilder resolution = FieldBuilder.create(this, attrs, "Resolution");
    // The single "unresolved" artifact is shared by ResolutionField and by IssueFields.
    Artifact unresolved = resolution.createSingleton("unresolved");
    resolutionField = new ResolutionField(resolution, unresolved);
    projectItem = ProjectItem.create(this, attrs, "Project", IssueField.PROJECT_ID, IssueField.PROJECT);
    FieldBuilder issue = new FieldBuilder(this, attrs, "Issue", IssueAttributes.ISSUE, true);
    ReferenceField projectRef = issue.addProjectField(projectItem);
    FieldBinding metaMissing = issue.addBooleanField("metaMissing", true);
    componentRow = NoComponentRow
      .create(this, attrs, "Component", projectItem, projectRef.getTarget());
    versionEditor = VersionEditor.create(this, attrs, "Version", projectItem, projectRef.getTarget(),
      metaMissing);
    issueTypeEditor = IssueTypeEditor
      .create(this, attrs, projectRef.getTarget());
    assigneeGroup = UserGroupField.forUsers(this, attrs);
    reporterGroup = UserGroupField.forUsers(this, attrs);
    securityGroups = new SecurityGroupProvider(
      FieldBuilder.create(this, attrs, "securityGroup"));
    commentAttributes = CommentAttributes
      .create(this, attrs, assigneeGroup, securityGroups, context);
    LinkedFieldDescriptor idDescriptor = issue.addIdField(IssueField.KEY_ID, "ID", false, false);
    LinkedFieldDescriptor keyDescriptor = issue.addKeyField(IssueField.KEY, "Key", false, false);
    // Pairs the ID and Key descriptors into one value binding, which is handed to
    // LinkManager.create.
    ValueBinding valueBinding = FieldProcessorChain
      .createPair(idDescriptor, keyDescriptor, issue.getOwner());
    linkManager = LinkManager
      .create(this, attrs, issue.getOwner(), valueBinding);
    attachmentFieldSet = AttachmentFieldSet.create(this, attrs, assigneeGroup);

    securityLevelField = new SecurityLevelField(
      FieldBuilder.create(this, attrs, "SecurityLevel"), projectItem, projectRef.getTarget());
    customFieldAttributes = new CustomFieldAttributes(this, attrs.child("customFields"), context);
    workflowActionDef = WorkflowActionDef
      .create(this, attrs, unknownStatusField);
    worklogManager = WorklogManager
      .create(this, attrs, assigneeGroup, securityGroups);
    // These five fields are aliases of the objects built above, not copies.
    comments = commentAttributes;
    attachments = attachmentFieldSet;
    workflowSource = workflowActionDef;
    linksSource = linkManager;
    worklogSource = worklogManager;

    fieldBindings = new IssueFields(context, issue, issueTypeEditor,
      priorityField, unknownStatusField, resolutionField, unresolved, projectRef,
      componentRow, versionEditor, assigneeGroup, commentAttributes, linkManager,
      idDescriptor, keyDescriptor, attachmentFieldSet,
      workflowActionDef, securityLevelField, worklogManager);
    request = new FieldRequest(fieldBindings.project);

    // The columns builder reads the "meta" subset of the link source; it and a ProjectScopedFilter
    // are the listeners that listenerHub starts with.
    columnsBuilder = new IssueColumnsBuilder(this, linkSource.getSubset("meta"));
    listenerHub.add(columnsBuilder);
    listenerHub.add(new ProjectScopedFilter(this));
  }

  /**
   * The field context of the connection that the issue comes from; null for an issue of another
   * connector.
   */
  public static IssueFieldContext get(Issue issue) {
    IssueSource source = IssueSource.fromRequest(issue);
    // Returns what the connector's getBundle gives; an issue with no issue source yields null.
    return source == null ? null : source.getConnector().getBundle();
  }

  public Object lookup(Object key) {
    // With assertions enabled, a missing component throws an AssertionError naming the key; with
    // them disabled, the null is returned to the caller. getService, get, getDataStore,
    // getConfiguredDateFormat and mapValues all go through here.
    Object value = context.getComponent(key);
    if (!assertionsOff && value == null)
      throw new AssertionError(key);
    return value;
  }

  /**
   * The service registered under the key (see lookup).
   */
  public Object getService(Object key) {
    return lookup(key);
  }

  /**
   * Makes the workspace a service of this context's container, unless a parent already holds it.
   */
  public void init(WorkspaceService workspace) {
    // A later call with another workspace leaves the first registration in place.
    if (context.get(WorkspaceService.ROLE) == null)
      context.register(WorkspaceService.ROLE, workspace);
  }

  /**
   * The provider's own type artifact, which the connector registers in the workspace.
   */
  public Artifact getDefaultArtifact() {
    return typeProvider;
  }

  /**
   * Builds the columns and the field set from the bindings; runs after initFields.
   */
  public void initFactories() {
    // Delegates to refreshDetails, so any later refreshDetails call repeats this rebuild.
    refreshDetails();
  }

  /**
   * The linkifiers that turn text in the issue view into links; IssueKeyLinkifier adds its own.
   */
  public List getLinkifiers() {
    return linkifiers;
  }

  /**
   * The field context of the connection that the list's item belongs to; null when it has none.
   */
  public static IssueFieldContext forList(IssueList list) {
    // A list item with no connection holder, or a connection that is not an IssueSource, gives
    // null.
    ConnectionHolder holder = (ConnectionHolder) ConnectionHolder.KEY.getFromHandle(list.getItem());
    Connection connection = holder == null ? null : holder.getConnection();
    return connection instanceof IssueSource ? ((IssueSource) connection).getIssueContext() : null;
  }

  public void initFields() {
    // A single collector, started with Lifespan.FOREVER so that it is never detached, works over
    // the assignee group's resolved users and feeds the watchers, voters, reporter and assignee
    // bindings below.
    final FieldCollector resolvedUsersCollector = new FieldCollector(assigneeGroup.getModel(),
      "resolvedUsersCollector");
    resolvedUsersCollector.start(Lifespan.FOREVER,
      assigneeGroup.getResolvedUsers(), null);
    modelRegistry.addEntry(fieldBindings.createdField, true);
    modelRegistry.addEntry(fieldBindings.updatedField, true);
    modelRegistry.addEntry(fieldBindings.resolvedField, false);
    modelRegistry.addDefaultEntry(fieldBindings.dueDateField);
    // Only some entries are kept in fields; getDueDateBinding and getTimeSpentBinding look theirs
    // up in modelRegistry when they are called.
    idBinding = modelRegistry.addDefaultEntry(fieldBindings.idField);
    environmentBinding = modelRegistry.addDefaultEntry(fieldBindings.environmentField);
    modelRegistry.addDefaultEntry((ScalarField) fieldBindings.descriptionField);
    summaryBinding = modelRegistry.addDefaultEntry(fieldBindings.summaryField);
    modelRegistry.addNamedEntry(fieldBindings.votingField.countField, "Votes");
    modelRegistry.addNamedEntry(fieldBindings.watchingField.countField, "Watching");
    // Watchers and voters use list mode, are not editable and take the given name as their key.
    watchersBinding = createNamedBinding(resolvedUsersCollector, "Watchers", fieldBindings.watchingField);
    votersBinding = createNamedBinding(resolvedUsersCollector, "Voters", fieldBindings.votingField);

    priorityBinding = modelRegistry.addEntry(fieldBindings.priorityField, false);
    registerBinding(fieldBindings.resolutionField, IssueField.RESOLUTION, false);
    typeBinding = modelRegistry.addEntry(fieldBindings.typeField, false);
    bindingsByField.put(IssueField.TYPE, typeBinding);
    statusBinding = modelRegistry.addEntry(fieldBindings.statusField, false);
    projectBinding = modelRegistry.addEntry(fieldBindings.projectField, false);
    // Of these two, the reporter binding is reachable through bindingsByField and the assignee
    // binding through assigneeBinding.
    bindingsByField.put(IssueField.ASSIGNEE, createColumnBinding(resolvedUsersCollector, fieldBindings.reporterField));
    assigneeBinding = createColumnBinding(resolvedUsersCollector, fieldBindings.assigneeField);
    // Components get no comparator; affected versions are sorted ascending and fix versions
    // descending.
    componentsBinding = modelRegistry.createSortedResult(fieldBindings.componentsField, (Comparator) null, (SortProvider) null, false);
    affectsVersionsBinding = modelRegistry.createSortedResult(fieldBindings.affectsVersionsField, VersionEditor.ASCENDING, null, false);
    fixVersionsBinding = modelRegistry.createSortedResult(fieldBindings.fixVersionsField, VersionEditor.DESCENDING, null, false);
    workflowBinding = modelRegistry.addActionEntry(fieldBindings.workflowField, commentAttributes.text);
    // The security level binding is what customFieldsBinding holds.
    customFieldsBinding = createSecurityBinding();
    Artifact linkType = linkManager.linkTree.getTypeKey();
    // The link types binding is constructed directly, with the link tree's type key as both key
    // and attribute, rather than through modelRegistry.
    linkTypesBinding = new ResultEntry("linkTypes", "Link Types", (FieldKey) linkType, linkType, null, null);
    linkManager.reload();
    securityGroups.invalidate();

    // Built last, so that every entry registered above is among those read from the registry.
    allFields = ValueSources.fromList(modelRegistry.getEntries());
  }

  private IssueValues2 createColumnBinding(FieldCollector collector, ColumnSpec spec) {
    return createBinding(collector, spec.getFieldConfig(), spec.getKey(), ColumnMode.DEFAULT, true);
  }

  private IssueValues2 createNamedBinding(final FieldCollector resolvedUsersCollector, final String name,
    UserListField uf)
  {
    return createBinding(resolvedUsersCollector, uf.listField.getFieldConfig(), name, ColumnMode.LIST, false);
  }

  /**
   * Every collected binding takes its value key, comparator and convertor from assigneeGroup,
   * whatever the spec, and is registered with the shared collector.
   */
  private IssueValues2 createBinding(FieldCollector collector, FieldType config, String key, ColumnMode mo, boolean editable) {
    IssueValues2 binding = modelRegistry
      .createAndRegisterCollectedResult(config, assigneeGroup.getValueKey(), key, assigneeGroup.getComparator(), mo,
        assigneeGroup.getConvertor(), null,
        DEFAULT_RENDERER, editable, true, collector);
    return binding;
  }

  private IssueValues2 createSecurityBinding() {
    // Display name, convertor, comparator and renderer come from the security level reference
    // field, and its values come from securityLevelField's level model.
    ReferenceField field = fieldBindings.securityLevelField;
    return modelRegistry
      .createAndRegisterResult(field.getAttribute(), field.getModelKey(), field.getDisplayName(),
          field.getConvertor(), securityLevelField.getLevelModel(), field.getComparator(),
          ColumnMode.DEFAULT, field.getRenderer(),
          null, null, true, false);
  }

  private void registerBinding(ColumnSpec spec, IssueField field, boolean updatable) {
    // createResult is given the spec's owner reference; the result is then also stored under field
    // in bindingsByField.
    IssueValues2 binding = modelRegistry.createResult(spec, spec.getOwnerRef(), updatable);
    bindingsByField.put(field, binding);
  }

  /**
   * The style that the fields' values are shown in.
   */
  public RenderStyle getStyle() {
    return RenderStyle.DEFAULT;
  }

  public ModelState getAllFields() {
    if (!assertionsOff && allFields == null) throw new AssertionError();
    return allFields;
  }

  private Artifact createAttribute(String attribute, TypedKey def)
  {
    // Example: createAttribute("providerID", STRING) resolves the attrs child
    // "attribute:providerID" and configures it with that name and value type.
    return getOrCreate(resolveType("attribute:" + attribute), new IssueSearchConfigurer(this, attribute, def));
  }

  private String resolveType(String attribute) {
    return attributes.child(attribute).getPath();
  }

  public ModelListener getListenerHub() {
    return listenerHub;
  }

  public List searchIssues(Artifact containerArtifact, List configurableFieldNames, Lifespan lifespan) {
    // The artifact must have a registered binding; getBindingFor returns whatever the registry
    // holds, and collect is called on it directly.
    IssueValues2 containerItem = getBindingFor(containerArtifact);
    return containerItem.collect(configurableFieldNames, lifespan);
  }

  public IssueValues2 getBindingFor(Artifact containerArtifact) {
    return modelRegistry.getResult(containerArtifact);
  }

  /**
   * The values of the field stored under the attribute (see getBindingFor).
   */
  public IssueValues2 getValues(Artifact attribute) {
    return getBindingFor(attribute);
  }

  public List getListFor(Artifact metaArtifact) {
    return modelRegistry.getListFor(metaArtifact);
  }

  /**
   * The field's other values: those that match the selection and are not among the given ones, so
   * that "not one of these" can be asked as "one of those". A field without values gives none.
   */
  public List getSorter(Artifact field, List values, IssueSelection selection) {
    // Example: values [A] and a selection yielding A, B, null and C give [B, C], in the
    // selection's order; a value repeated in the selection is added each time.
    List others = Collections15.arrayList();
    IssueValues2 binding = getBindingFor(field);
    if (binding == null)
      return others;
    for (Iterator ii = binding.select(selection).iterator(); ii.hasNext();) {
      Artifact value = ((ColumnValue) ii.next()).getArtifact();
      if (value != null && !values.contains(value))
        others.add(value);
    }
    return others;
  }

  /**
   * The value lists whose values are of the type, as getListFor gives them.
   */
  public List getColumns(Artifact valueType) {
    return getListFor(valueType);
  }

  public IssueValues2 getBinding(ColumnSpec spec) {
    return getBindingFor(spec.getFieldConfig());
  }

  public FieldContent getDateBinding(LinkedFieldDescriptor descriptor) {
    FieldContent item = modelRegistry.getEntry(descriptor.getAttribute());
    // A missing entry throws with assertions on and gives null with them off; an entry whose model
    // is not a KeyedFieldModel is still returned when assertions are off.
    if (item == null) {
      if (!assertionsOff) {
        throw new AssertionError(descriptor);
      }
      return null;
    }
    if (!(item.getModel() instanceof KeyedFieldModel)) {
      if (!assertionsOff) {
        throw new AssertionError(descriptor + " " + item);
      }
    }
    return item;
  }

  public void refreshDetails() {
    // Columns are rebuilt before the signal fires, so metadata listeners see the new field set.
    columnsBuilder.refresh();
    metadataEvents.fireChanged();
  }

  /**
   * Fired each time the columns and fields are rebuilt from the connector's metadata.
   */
  public EventSource getEvents() {
    return metadataEvents;
  }

  /**
   * Fired after each commit to the local store.
   */
  public synchronized EventSource getDataStore() {
    // The method lock ensures that only one signal and one commit listener are ever created; the
    // listener is registered with Lifespan.FOREVER on the store factory found through lookup.
    if (commitEvents == null) {
      final ChangeSignal signal = new ChangeSignal();
      ((Factory) lookup(Factory.ROLE)).addListener(Lifespan.FOREVER, new CommitCallback() {
        public void committed(IssueSession session) {
          signal.fireChanged();
        }
      });
      commitEvents = signal;
    }
    return commitEvents;
  }

  /**
   * Each issue key with the issue that the store holds under it, or null when it holds none, in
   * the order of the keys.
   */
  public Map resolveArtifacts(Factory store, List keys) {
    // The linked map keeps the keys' order, and a key listed twice keeps a single entry. Each
    // lookup is a findFirst over a command that the description field builds from the key.
    Map result = Collections15.linkedHashMap();
    CommandFactory commands = store.getCommandFactory();
    for (Object key : keys)
      result.put(key, store.getQuery().findFirst(fieldBindings.descriptionField.createCommand(key, commands)));
    return result;
  }

  public ValueSource getIssueLifespanHub() {
    return columnsBuilder.getSavedFilter();
  }

  /**
   * The fields of the connection's issues; valid once the columns are built.
   */
  public IssueFieldSet getFieldSet() {
    return columnsBuilder.getColumns();
  }

  public IssueFieldSet getFields() {
    return getFieldSet();
  }

  /**
   * The issue view of the connection's issues, as the columns were last built with it.
   */
  IssueViewModel getViewModel() {
    return (IssueViewModel) columnsBuilder.getViewModel();
  }

  /**
   * The service registered under the key (see lookup).
   */
  public Object get(TypedKey key) {
    return lookup(key);
  }

  public IssueFieldSet getLinkContext() {
    return columnsBuilder.getColumns();
  }

  public IssueValues2 getPriorityBinding() {
    return priorityBinding;
  }

  public IssueValues2 getCustomFieldsBinding() {
    return customFieldsBinding;
  }

  public IssueValues2 getTypeBinding() {
    return typeBinding;
  }

  public IssueValues2 getAssigneeBinding() {
    return assigneeBinding;
  }

  public IssueValues2 getComponentsBinding() {
    return componentsBinding;
  }

  /**
   * The security levels, registered by createSecurityBinding.
   */
  public IssueValues2 getSecurityLevelValues() {
    return customFieldsBinding;
  }

  public IssueValues2 getAffectsVersionsBinding() {
    return affectsVersionsBinding;
  }

  public IssueValues2 getFixVersionsBinding() {
    return fixVersionsBinding;
  }

  public IssueValues2 getProjectValues() {
    return projectBinding;
  }

  /**
   * The values of the due date and the time spent, from their entries that initFields registered;
   * null for a field without one.
   */
  public IssueValues2 getDueDateBinding() {
    FieldContent entry = modelRegistry.getEntry(fieldBindings.dueDateField.getRef());
    return entry == null ? null : entry.getSource();
  }

  public IssueValues2 getTimeSpentBinding() {
    FieldContent entry = modelRegistry.getEntry(fieldBindings.timeSpentField.getRef());
    return entry == null ? null : entry.getSource();
  }

  public IssueValues2 getStatusBinding() {
    return statusBinding;
  }

  public IssueValues2 getResolutionBinding() {
    return getBindingByField(IssueField.RESOLUTION);
  }

  public SelectionModel createLinkField(Lifespan lifespan, LinkSource config, Artifact artifact, boolean addEmpty) {
    ModelState source;
    // With an issue artifact, the list follows that issue's links; without one, the assertion
    // fails when assertions are enabled, and otherwise linkManager's general change source is
    // used.
    if (artifact != null) {
      source = linkManager.observeIssue(lifespan, artifact);
    } else {
      if (!assertionsOff) {
        throw new AssertionError();
      }
      source = linkManager.getChangeSource();
    }
    // addEmpty puts a single null entry first, so the selection can be left without a link type.
    if (addEmpty) {
      ModelState header = ValueSources.constant(new LinkDirection[] {null});
      source = CompositeSources.concat(lifespan, new ModelState[]{header, source});
    }
    SelectionModel linkField = SelectionModel.create(lifespan, source, null);
    // Preselects the link type whose name setLinkType last stored; no stored name, or no matching
    // item, leaves the selection as SelectionModel.create set it.
    String typeName = config.getString(LINK_TYPE_KEY, null);
    if (typeName != null) {
      LinkDirection direction = (LinkDirection) ArtifactLink.FACTORY.find(linkField.getItems(), typeName);
      if (direction != null) {
        linkField.setSelectedItem(direction);
      }
    }
    return linkField;
  }

  /**
   * The values of the link type field: the stored link types, each shown by its name.
   */
  public IssueValues2 getLinkTypes() {
    return linkTypesBinding;
  }

  public static void setLinkType(LinkSource linkSource, LinkDirection direction) {
    linkSource.setString(LINK_TYPE_KEY, direction == null ? "" : direction.getName());
  }

  public IssueValues2 getBindingByField(IssueField field) {
    // Only RESOLUTION, TYPE and ASSIGNEE are stored, by initFields; any other field asserts when
    // assertions are on and otherwise gives null.
    IssueValues2 binding = (IssueValues2) bindingsByField.get(field);
    if (!assertionsOff && binding == null)
      throw new AssertionError(field);
    return binding;
  }

  public IssueValues2 getAssigneeValues() {
    return assigneeBinding;
  }

  /**
   * The binding made from the reporter column, which initFields keeps under ASSIGNEE.
   */
  public IssueValues2 getReporterValues() {
    return getBindingByField(IssueField.ASSIGNEE);
  }

  public void updateField(ConfiguredField field, String format) {
    // A null format is ignored, and one equal to the pattern already stored on the field schedules
    // nothing.
    if (format == null)
      return;
    String old = readDateFormat(field);
    if (Util.equals(format, old))
      return;
    Artifact artifact = field.getArtifact();
    scheduleUpdate(artifact, format);
  }

  /**
   * The date format of the field's values as the server gives it (see updateField).
   */
  public void setRemoteId(ConfiguredField field, String format) {
    updateField(field, format);
  }

  /**
   * The server's own date format, kept on the connection's item as a field's format is kept on the
   * field.
   */
  public void setRemoteId(IssueSource connection, String format) {
    // Unlike updateField, this compares nothing: every non-null format is scheduled.
    if (format != null)
      scheduleUpdate(connection.getItem(), format);
  }

  private void scheduleUpdate(Artifact artifact, String format) {
    // Nothing is written here; a DateFormatSetter carrying this context, the artifact and the
    // format is handed to FieldUtils.submit.
    FieldUtils.submit(5, new DateFormatSetter(this, artifact,
      format));
  }

  /**
   * Precedence is the pattern stored on the field, then the jira.format.<id> property, then the
   * matching custom field's format. A cached format is returned as a copy, not the shared
   * instance.
   */
  public DateFormat getConfiguredDateFormat(ConfiguredField field, boolean isDate) {
    String pattern = readDateFormat(field);
    Log.debug("[DTF] date format for " + field + ": " + pattern);
    if (pattern != null) {
      return newFormat(pattern);
    }
    // Reached only when the field has no stored pattern; the cache is keyed by the field's id.
    DateFormat format = getCachedFormat(field.getId());
    if (format != null) return (DateFormat) format.clone();
    // Last resort: the field's FIELD value is looked up in the workspace's custom field settings,
    // and the match's format comes from getDateFormat with isDate passed as hasTime; no match
    // gives null.
    FieldValue fieldValue = (FieldValue) field.getArtifact().getHistory().getCurrent().get(IssueAttributes.FIELD);
    WorkspaceService service = (WorkspaceService) lookup(WorkspaceService.ROLE);
    CustomFieldSettings customFieldSettings = service.getCustomFieldSettings();
    ConfiguredField cf = customFieldSettings.find(fieldValue);
    format = cf != null ? getDateFormat(cf, isDate) : null;
    String patternStr = format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : String.valueOf(format);
    Log.debug("[DTF] date format for " + cf + ": " + patternStr);
    return format;
  }

  private static synchronized DateFormat getCachedFormat(String id) {
    DateFormat format = (DateFormat) FORMAT_CACHE.get(id);
    // a cached null means the property was already looked up and is absent
    if (format == null && !FORMAT_CACHE.containsKey(id)) {
      // Example: id "10010" reads the system property jira.format.10010.
      String jiraKey = "jira.format." + id;
      format = createFormat(jiraKey);
      FORMAT_CACHE.put(id, format);
    }
    return format;
  }

  private static DateFormat createFormat(String jiraKey) {
    String jiraPattern = System.getProperty(jiraKey);
    if (jiraPattern != null) {
      Locale locale = DEFAULT_LOCALE;
      String pattern;
      // The value is "pattern" or "pattern,locale", split at the last comma. Example:
      // "dd.MM.yyyy,de_DE" gives the pattern "dd.MM.yyyy" in locale de_DE, while "dd/MM/yy," gives
      // an empty locale part, so the default locale is kept. A pattern that contains a comma
      // therefore needs a locale part after it.
      int index = jiraPattern.lastIndexOf(',');
      if (index < 0) {
        pattern = jiraPattern;
      } else {
        String localeString = jiraPattern.substring(index + 1);
        pattern = jiraPattern.substring(0, index);
        locale = parseLocale(localeString, locale);
      }
      try {
        return new SimpleDateFormat(pattern, locale);
      } catch (Exception e) {
        // An invalid pattern is logged and the method falls through to null, which getCachedFormat
        // then caches.
        Log.warn("bad format [" + jiraKey + "]=[" + pattern + "]", e);
      }
    }
    return null;
  }

  private static Locale parseLocale(String localeString, Locale defaultLocale) {
    Locale locale = defaultLocale;
    if (localeString.length() > 0) {
      // Only the first underscore splits: "pt_BR" gives the language part "pt" and the country
      // part "BR", and "en_US_POSIX" gives the country part "US_POSIX". A string without an
      // underscore is a language alone, and an empty string keeps the default.
      int underscore = localeString.indexOf('_');
      try {
        if (underscore < 0) {
          locale = new Locale(Util.lower(localeString));
        } else {
          String language = Util.lower(localeString.substring(0, underscore));
          String country = Util.upper(localeString.substring(underscore + 1));
          locale = new Locale(language, country);
        }
      } catch (Exception e) {
        // A failing Locale construction is logged, and the default is returned.
        Log.warn(e);
      }
    }
    return locale;
  }

  private static Locale defaultLocale() {
    String locale = System
      .getProperty("jira.locale");
    if (locale == null) {
      return Locale.US;
    } else {
      return parseLocale(locale, Locale.US);
    }
  }

  private SimpleDateFormat newFormat(String pattern) {
    return new SimpleDateFormat(pattern, DEFAULT_LOCALE);
  }

  private String readDateFormat(ConfiguredField field) {
    return (String) field.getArtifact().getHistory().getCurrent().get(dateFormatAttribute, String.class);
  }

  public void setDatePattern(ConfiguredField cf, String pattern) {
    // Same rules as updateField: null is ignored and an unchanged pattern schedules nothing.
    if (pattern == null)
      return;
    String oldPattern = readDatePattern(cf);
    if (Util.equals(oldPattern, pattern))
      return;
    Artifact custom = cf.getArtifact();
    scheduleUpdate(custom, pattern);
  }

  public DateFormat getDateFormat(ConfiguredField cf, boolean hasTime) {
    String pattern = readDatePattern(cf);
    // A stored pattern equal to DATE_PATTERN is widened to the shared date-time template when a
    // time is wanted. Example: "dd/MMM/yy" with hasTime true gives a clone of "dd/MMM/yy hh:mm a".
    if (pattern != null && hasTime && DATE_PATTERN.equals(pattern)) {
      return (DateFormat) DATETIME_FORMAT.clone();
    }
    if (pattern != null)
      return newFormat(pattern);
    // Without a stored pattern, the default property is tried; if it is unset or invalid, the
    // built-in template is cloned, so this overload never returns null.
    String jiraKey = hasTime ? "jira.format.datetime.default" : "jira.format.date.default";
    DateFormat format = createFormat(jiraKey);
    if (format == null) {
      format = hasTime ? (DateFormat) DATETIME_FORMAT.clone() : (DateFormat) DATE_FORMAT.clone();
    }
    return format;
  }

  /**
   * The connection-wide format of the dates that the client sends: the jira.format.datetime.default
   * or jira.format.date.default property; null when unset, and the client keeps its own default.
   */
  public DateFormat getDateFormat(IssueSource connection, boolean hasTime) {
    return createFormat(hasTime ? "jira.format.datetime.default" : "jira.format.date.default");
  }

  private String readDatePattern(ConfiguredField cf) {
    // Reads the same attribute as readDateFormat.
    return (String) cf.getArtifact().getHistory().getCurrent().get(dateFormatAttribute, String.class);
  }

  public FieldContent getSummaryBinding() {
    return summaryBinding;
  }

  public FieldContent getEnvironmentBinding() {
    return environmentBinding;
  }

  public FieldContent getIdBinding() {
    return idBinding;
  }

  public CommentsEntry getWorkflowBinding() {
    return workflowBinding;
  }

  public IssueValues2 getWatchersBinding() {
    return watchersBinding;
  }

  public IssueValues2 getVotersBinding() {
    return votersBinding;
  }

  public static IssueFieldContext fromCreateRequest(CreateRequest req) {
    IssueSource source = IssueSource.fromRequest(req);
    return source != null ? source.getIssueContext() : null;
  }

  /**
   * The field context of the request's connection; null when the request has no issue source.
   */
  public static IssueFieldContext of(CreateRequest req) {
    return fromCreateRequest(req);
  }

  public static IssueFieldContext forIssue(Issue issue) {
    return fromCreateRequest(issue);
  }

  public static IssueFieldContext fromFields(IssueFields2 fields) {
    IssueSource source = IssueSource.fromIssueFields(fields);
    return source != null ? source.getIssueContext() : null;
  }

  public Map mapValues(Artifact artifact, List fieldsList) {
    Factory factory = (Factory) lookup(Factory.ROLE);
    HashMap map = Collections15.hashMap();
    // Every list element is cast to String; a name given twice keeps only the adapter built last.
    for (Object field: fieldsList) {
      String name = (String) field;
      ValueAdapter adapter = fieldBindings.createAdapter(artifact, name, factory);
      map.put(name, adapter);
    }
    return map;
  }

  public Connection getConnection() {
    return connection;
  }

  /**
   * A new session of the local store.
   */
  public IssueSession getContext() {
    // Goes through ServiceLocator rather than this context's container, and opens a new session on
    // each call.
    return ((Factory) ServiceLocator.get(Factory.ROLE)).openSession();
  }

  public LinkSource getEditAttachmentsJia() {
    return linkSource.getSubset("editIssueAttachments");
  }
}
