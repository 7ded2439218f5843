package app.issue;

public class IssuePrototypeContext
  extends AbstractItemProvider implements PrototypeProvider
{
  public static final Logger PRIVATE_METADATA_KEY = Logger.create("privateMetadata");

  public final Artifact thisProvider;
  private Artifact currentIssue;
  private ColumnValue currentEntry;
  final MetadataProvider context;
  final IssueFieldContext connection;
  private final DataCache cache;
  private final Artifact issuePrototype;

  public IssuePrototypeContext(MetadataProvider metadataProvider, IssueFieldContext connection, DataCache cache) {
    context = metadataProvider;
    this.connection = connection;
    this.cache = cache;
    // thisProvider must exist first, because the prototype registration takes it as an argument.
    this.thisProvider = defineItem(keyFor("thisProvider"), new ProviderItemFactory(this, connection));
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

  private String keyFor(String name) {
    return getProvider(name).getPath();
  }

  public MetadataProvider getProvider(String name) {
    return context.child(name);
  }

  public Expression createConstraint(CommandFactory filters) {
    return filters.equalTo(IssueAttributes.CONNECTION, thisProvider, true);
  }

  public Artifact getIssuePrototype() {
    return issuePrototype;
  }

  public DataCache getCache() {
    return cache;
  }

  void loadMetadata(MetadataHolder metadata, DataExchange exchange) {
    // Nothing changes when metadata is unavailable. A read error is ignored and treated as empty
    // text, which clears the current issue and entry. Non-empty text is parsed in the background.
    if (metadata.isAvailable()) {
      String privateMetadata = null;
      try {
        privateMetadata = metadata.getText();
      } catch (MetadataException e) {
      }
      if (privateMetadata != null && privateMetadata.length() > 0) {
        BackgroundExecutor.forOwner(this).execute(new MetadataParser(this, privateMetadata, exchange));
      } else {
        setCurrent((FieldValue) null, (ColumnValue) null);
      }
    }
  }

  /**
   * Issue and entry are replaced together under the same lock.
   */
  synchronized void setCurrent(FieldValue issue, ColumnValue entry) {
    currentIssue = issue;
    currentEntry = entry;
  }

  public synchronized Artifact getCurrentIssue() {
    return currentIssue;
  }

  public ColumnValue getCurrentEntry() {
    return currentEntry;
  }

  /**
   * The entry of the user that the connection logs in as (see getCurrentEntry).
   */
  public ColumnValue getCurrentUser() {
    return getCurrentEntry();
  }

}
