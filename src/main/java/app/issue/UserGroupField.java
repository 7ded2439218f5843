package app.issue;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * Field whose values are users or groups.
 */
public class UserGroupField implements ColumnKeys, ValueFieldSpec {
  public static final FieldLabel loginName = new FieldLabel("login (User Name)");
  final FieldBinding idBinding;
  final FieldBinding nameBinding;
  final FieldType3 fieldType = new OwnerValueType(this);
  private final IssueValueProvider valueProvider;
  private final TextProvider userTexts;
  final Artifact unassigned;
  private final Artifact owner;
  private ColumnValue cachedValue;
  private final ValueModel usersModel = ValueModel.create();
  private static final String NONE = "None";
  /**
   * How list editors of people are laid out.
   */
  public static final EditorConfig EDITOR_CONFIG = new EditorConfig(30, ", ");
  private final String noValueLabel;
  private static final String NO_ID = "-1";
  private static final String CURRENT_USER = "issue_current_user";
  /**
   * Names that mean "no user". They are compared ignoring case, and "-1" is included.
   */
  private static final Collection unassignedNames = Collections15.list(new String[] {NO_ID, NONE, "Unassigned",
    "No reporter", FieldValue2.NONE.getName()});

  /**
   * One refresh action shared by every instance.
   */
  private static final ContextAction refreshAction = new ContextRefresher(5000L, BackgroundExecutor.DEFAULT);

  /**
   * A null source is ignored.
   */
  public static void refreshFor(IssueSource source) {
    if (source != null)
      refreshAction.request(source);
  }

  /**
   * The users that the user-valued columns list, as their collector gathers them.
   */
  public ValueModel getModel() {
    return usersModel;
  }

  /**
   * The users and groups of this kind in the local store.
   */
  public Query getResolvedUsers() {
    Factory store = (Factory) ServiceLocator.get(Factory.ROLE);
    return store.getQuery().filter(store.getCommandFactory().equalTo(IssueAttributes.SOURCE, getSourceArtifact(), true));
  }

  /**
   * The type of the users' items.
   */
  public Artifact getValueKey() {
    return getSourceArtifact();
  }

  /**
   * Users in the order of their column values: by sort key, then by name.
   */
  public Comparator getComparator() {
    return CollectionUtil.defaultOrder();
  }

  /**
   * Turns user names into items and back.
   */
  public IssueValueProvider getConvertor() {
    return valueProvider;
  }

  public IssueValueProvider getWatcherKey() {
    return valueProvider;
  }

  private UserGroupField(FieldBinding idBinding, FieldBinding nameBinding, Artifact owner, Artifact unassigned,
    String noValueLabel)
  {
    // An unassigned artifact is required. Lookups, display and null values all rely on it.
    assert unassigned != null;
    this.idBinding = idBinding;
    this.nameBinding = nameBinding;
    this.owner = owner;
    userTexts = new UserTextFactory(this);
    this.unassigned = unassigned;
    this.noValueLabel = noValueLabel;
    this.valueProvider = new UserKeyResolver(this, owner, idBinding);
  }

  /**
   * Users and groups differ only in type name and both use "None" as the no-value label.
   */
  public static UserGroupField forUsers(ArtifactStore factory, NameNode meta) {
    return create(factory, meta, "User", NONE);
  }

  public static UserGroupField forGroups(ArtifactStore factory, NameNode meta) {
    return create(factory, meta, "Group", NONE);
  }

  private static UserGroupField create(ArtifactStore factory, NameNode meta, String typeName, String suggestedNoValue)
  {
    FieldBuilder builder = FieldBuilder.create(factory, meta, typeName);
    // Each field creates its own unassigned artifact.
    Artifact unassigned = builder.createSingleton("unassigned");
    return new UserGroupField(builder.addBinding("ID", false), builder.addBinding("Name", true),
      builder.getAttribute(), unassigned, suggestedNoValue);
  }

  /**
   * The name that a query gives for the user who runs it.
   */
  public static boolean isCurrentUser(String name) {
    return CURRENT_USER.equals(name);
  }

  /**
   * A name that stands for no one user: the user who runs a query, or unassigned.
   */
  public static boolean isGroup(String name) {
    return isCurrentUser(name) || isUnassignedName(name);
  }

  /**
   * null counts as unassigned. Matching ignores case, so "none" and "UNASSIGNED" both match.
   */
  public static boolean isUnassignedName(String name) {
    if (name == null)
      return true;
    for (Iterator iterator = unassignedNames.iterator(); iterator.hasNext();) {
      String referenceName = (String) iterator.next();
      if (referenceName.equalsIgnoreCase(name))
        return true;
    }
    return false;
  }

  @Override
  public List getValues() {
    return null;
  }

  /**
   * The users as the model registry lists them (see getValues).
   */
  public List getChildren() {
    return getValues();
  }

  /**
   * The type of the users' items (see getSourceArtifact).
   */
  public Artifact getRef() {
    return getSourceArtifact();
  }

  /**
   * How the users are shown (see getFieldType).
   */
  public FieldType3 getRenderer() {
    return getFieldType();
  }

  @Override
  public UpdateResult collectUpdates(IssueStore store, final ProjectGroup group) {
    assert false : "Should not happen";
    return null;
  }

  /**
   * Must run on the thread ThreadCheck accepts. It does nothing unless the connection is READY.
   * The count leaves out the unassigned artifact.
   */
  public void refreshCounts(Factory cache, IssueSource source) {
    ThreadCheck.verify();
    JiraContext core = source.getCoreContext();
    ConnectionState state = (ConnectionState) core.getConnectionState().getValue();
    if (state != ConnectionState.READY)
      return;
    CommandFactory factory = cache.getCommandFactory();
    Constraint query = factory.equalTo(IssueAttributes.PROTOTYPE, source.getPrototype(), true);

    Constraint basisQuery = factory.equalTo(IssueAttributes.OWNER, owner, true);
    List counts = cache.getQuery().filter(factory.and(query, basisQuery)).toList();
    FieldUtils.removeFrom(counts, unassigned);
    core.getCounters().setCount(counts.size());
  }

  @Override
  public Object getValue(TypedKey key, ArtifactValue value) {
    // idColumn and nameKey are matched by identity, while displayStringColumn and fullNameKey are
    // matched with equals. Any other key gives null.
    if (idColumn == key)
      return idBinding.getValue(value);
    else if (ActAsBlackBox.nameKey == key)
      return nameBinding.getValue(value);
    else if (displayStringColumn.equals(key))
      return toDisplayName(value);
    else if (fullNameKey.equals(key)) {
      // Falls back to the display name when there is no name, which is null for the unassigned
      // artifact.
      String fullName = (String) nameBinding.getValue(value);
      return fullName != null ? fullName : toDisplayName(value);
    } else
      return null;
  }

  /**
   * The user's id (login name), as requests to the server name the user.
   */
  public String toRequestValue(FieldValue user) {
    return (String) idBinding.getValue(user.getArtifactValue());
  }

  public ColumnValue toColumnValue(Artifact artifact, RenderContext context) {
    return context.render(artifact.getFieldValue(), fieldType);
  }

  @Override
  public FieldType3 getFieldType() {
    return fieldType;
  }

  @Override
  public Artifact getDefaultValue() {
    return valueProvider.getSource();
  }

  public String toDisplayName(Artifact owner) {
    // The unassigned artifact has no display name. Any other artifact shows its ID binding value.
    return FieldUtils.equal(unassigned, owner) ? null : (String) idBinding.loadValue(owner);
  }

  public boolean isUnassigned(Artifact f) {
    return FieldUtils.equal(f, unassigned);
  }

  /**
   * Unassigned names map straight to the unassigned pointer without a lookup.
   */
  public FieldValue findUser(String identifier, IssueProvider issueProvider) {
    return isUnassignedName(identifier)
      ? unassigned.getFieldValue()
      : issueProvider.findIssue(identifier, valueProvider, identifier);
  }

  public FieldValue findUser(String identifier, IssueStore issueStore) {
    return isUnassignedName(identifier)
      ? unassigned.getFieldValue()
      : issueStore.getOrCreate(identifier, valueProvider, identifier);
  }

  /**
   * As findUser; the store may wait while another thread writes the user, and that wait can be
   * interrupted.
   */
  public FieldValue load(String identifier, IssueStore issueStore) throws InterruptedException {
    return findUser(identifier, issueStore);
  }

  /**
   * The user as the connection's views show it.
   */
  public ColumnValue resolve(FieldValue user, IssueSource source) {
    return toColumnValue(user, RenderContext.forContainer(source == null ? null : source.getMainContext()));
  }

  /**
   * The user item for a name that the user typed, made locally when the store has none; the
   * unassigned item for the names that mean no user.
   */
  public Artifact createText(String name, IssueStore store) throws InterruptedException {
    return findUser(name, store);
  }

  public Artifact getNullValue() {
    return unassigned;
  }

  /**
   * The type of the users' items.
   */
  @Override
  public Artifact getSourceArtifact() {
    return valueProvider.getSource();
  }

  /**
   * Built once and reused. Synchronized so that only one instance is ever created.
   */
  public synchronized ColumnValue getUnassigned() {
    if (cachedValue == null)
      cachedValue = new ColumnValue(unassigned, noValueLabel, SortKey.of(-1L), NO_ID, null);
    return cachedValue;
  }

  /**
   * null or an unassigned name resolves to the unassigned artifact. Any other name is created
   * through the value provider.
   */
  public ArtifactValue toArtifactValue(String name, ContextHolder store) {
    if (name == null || isUnassignedName(name))
      return unassigned.getFieldValue().getArtifactValue();
    else
      return valueProvider.createBinding(name, store);
  }

  public ColumnSpec assigneeColumn(FieldBuilder builder) {
    return createColumn(builder, IssueField.ASSIGNEE_USER, IssueField.ASSIGNEE, "Assignee", new CloseRequestHandler(this));
  }

  public ColumnSpec reporterColumn(FieldBuilder builder, ComponentContainer handlers) {
    return createColumn(builder, IssueField.REPORTER_USER, IssueField.REPORTER, "Reporter",
      new CreatorPropertyUpdater(this, handlers));
  }

  private ColumnSpec createColumn(FieldBuilder builder, final IssueField sortField, final IssueField properyValueAccessor,
    String tableName, ActionHandler updater)
  {
    String name = sortField.getName();
    // The new ref field falls back to the provider's default value and uses the unassigned
    // artifact as its null value.
    IssueRefField field = builder.addIssueRef(name, getDefaultValue(), unassigned);
    return new FieldHandler2(this, field, tableName, name, sortField, properyValueAccessor, updater);
  }

  @Override
  public SortOrder getSortOrder() {
    return SortOrder.DEFAULT;
  }

  /**
   * Returns null when the store has no match.
   */
  public Artifact findArtifact(String identifier, IssueStore issueStore) {
    if (isUnassignedName(identifier))
      return unassigned;
    FieldValue p = issueStore.lookup(identifier, valueProvider);
    return p == null ? null : p.getArtifactValue();
  }

  public TextProvider getUserTexts() {
    return userTexts;
  }
}
