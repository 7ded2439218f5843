package app.issue;

public class IssuePrototypeContext
  extends AbstractItemProvider implements PrototypeProvider
{
  public static final Logger PRIVATE_METADATA_KEY = Logger.create("privateMetadata");

  public final Artifact thisProvider;
  private Artifact currentIssue;
  private ColumnValue currentEntry;
  final NameNode context;
  final IssueFieldContext connection;
  private final CustomFieldManager cache;
  private final Artifact issuePrototype;

  public IssuePrototypeContext(NameNode metadataProvider, IssueFieldContext connection, CustomFieldManager cache) {
    context = metadataProvider;
    this.connection = connection;
    this.cache = cache;
    // thisProvider must exist first, because the prototype registration takes it as an argument.
    this.thisProvider = defineItem(keyFor("thisProvider"), new SettingsWriter(this, connection));
    issuePrototype = connection.fieldBindings.registerPrototype(this, keyFor("issuePrototype"), thisProvider);
  }

  public static IssuePrototypeContext fromContext(CreateRequest ctx) {
    Connection source = ctx.getConnection();
    if (!(source instanceof IssueSource)) {
      // With assertions off, a connection that is not an IssueSource yields null.
      assert false : source + " " + ctx;
      return null;
    }
    return ((IssueSource) source).getHostContext();
  }

  /**
   * The context of the edited item's connection, or null when that is not an IssueSource.
   */
  public static IssuePrototypeContext fromContext(EditContext ctx) {
    Connection source = ctx.getConnection();
    return source instanceof IssueSource ? ((IssueSource) source).getHostContext() : null;
  }

  public static IssuePrototypeContext of(CreateRequest ctx) {
    return fromContext(ctx);
  }

  public IssueFieldContext getConnection() {
    return connection;
  }

  public IssueFieldContext getFieldContext() {
    return getConnection();
  }

  private String keyFor(String name) {
    return getProvider(name).getPath();
  }

  public NameNode getProvider(String name) {
    return context.child(name);
  }

  public Expression createConstraint(CommandFactory filters) {
    return filters.equalTo(IssueAttributes.CONNECTION, thisProvider, true);
  }

  /**
   * Asks the synchronizer of the store's connection for a full sync, with the server's metadata,
   * once the settings name a server.
   */
  void requestSync(ConnectionSettings settings, IssueStore store) {
    if (store == null || !settings.isConfigured())
      return;
    Synchronizer synchronizer = (Synchronizer) store.getComponent(Synchronizer.ROLE);
    synchronizer.sync(IssueScope.of(store.getDatabaseSource().getSettings()));
  }

  public Artifact getIssuePrototype() {
    return issuePrototype;
  }

  /**
   * The prototype that new issues of the connection are made from (see getIssuePrototype).
   */
  public Artifact createPrototype() {
    return getIssuePrototype();
  }

  /**
   * Checks that the connection's own item and its issue prototype are in the store.
   */
  public void install(Factory factory) {
    factory.verify(thisProvider);
    factory.verify(issuePrototype);
  }

  /**
   * The connection's custom fields.
   */
  public AbstractFieldManager getFieldRegistry() {
    return (AbstractFieldManager) cache;
  }

  public CustomFieldManager getCache() {
    return cache;
  }

  void loadMetadata(MetadataHolder metadata, IssueStore exchange) {
    // Nothing changes when metadata is unavailable. A read error is ignored and treated as empty
    // text, which clears the current issue and entry. Non-empty text is parsed in the background.
    if (metadata.isAvailable()) {
      String privateMetadata = null;
      try {
        privateMetadata = metadata.getText();
      } catch (MetadataException e) {
      }
      if (privateMetadata != null && privateMetadata.length() > 0) {
        BackgroundExecutor.forOwner(this).execute(new IssueLoadTask2(this, privateMetadata, exchange));
      } else {
        setCurrent((FieldValue) null, (ColumnValue) null);
      }
    }
  }

  /**
   * Makes the user with the name the current one, read from the store in the background.
   */
  void loadCurrentUser(String userName, IssueStore store) {
    BackgroundExecutor.forOwner(this).execute(new IssueLoadTask2(this, userName, store));
  }

  /**
   * Issue and entry are replaced together under the same lock.
   */
  synchronized void setCurrent(FieldValue issue, ColumnValue entry) {
    currentIssue = issue;
    currentEntry = entry;
    connection.valueLookup.setCurrentUser(entry);
  }

  public synchronized Artifact getCurrentIssue() {
    return currentIssue;
  }

  public synchronized ColumnValue getCurrentEntry() {
    return currentEntry;
  }

  /**
   * The entry of the user that the connection logs in as (see getCurrentEntry).
   */
  public ColumnValue getCurrentUser() {
    return getCurrentEntry();
  }

}
