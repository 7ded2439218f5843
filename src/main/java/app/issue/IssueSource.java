/*
 * Acts as one issue-tracker connection inside a larger workspace. The constructor registers its
 * collaborators in the provider's container and keeps handles to the connection, the issue store,
 * the custom-field manager and several event sources; onInit and onStart then start syncing,
 * refreshing, and the upload and user components. The rest of the class answers the workspace: it
 * makes prototypes and query or search result tasks, describes queries as download requests,
 * builds tooltip and details HTML, maps server URLs to issues and loaders, and matches issues
 * against text patterns. Static helpers find the IssueSource that owns an item, issue, request or
 * field set, or return null.
 */
package app.issue;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.RuntimeInterruptedException;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;
import org.picocontainer.Startable;

/**
 * Most lookups go through getConnection(), which casts the base connection, and through its
 * container's fieldBindings, so the methods read live connection state rather than copies taken at
 * construction.
 */
public class IssueSource extends AbstractProvider implements Startable, DataContainer {
  public static final Logger LOG = Logger.create(IssueSource.class);
  /**
   * getIssueFilter casts this provider's current value to IssueFilter on each call.
   */
  private final ValueProvider issueLoader = new ProjectProvider(this);
  private final CustomFieldManager cacheContext;
  private final EventSource primaryEvents;
  /**
   * Built on the first call to getAllEventsGroup and reused after that.
   */
  private CompositeEventSource cachedEvents;
  private final EventSource allEvents;
  /**
   * Shared by every resultsFor call, and started as a component in onStart.
   */
  final UploadTask issueResults;
  /**
   * Returned by getUnfilteredFilter; a separate instance from queryFilter, though both are built
   * the same way.
   */
  private final ActionHandler noFilter = new IssueDeleteHandler(this);
  /**
   * Holds the configured server URL and its normalized form, which is null when normalizing
   * failed; getIssueUrl replaces it only when the configured URL string changes.
   */
  private Pair urlCache;
  /**
   * getQueryFilter returns this one instance whatever value it is given.
   */
  private final IssueDeleteHandler queryFilter = new IssueDeleteHandler(this);
  private final EventSource sharedEvents;
  private final Storage category;
  private final EventContext eventContext = new EventContext(this);
  private final IssueValueSession issueValueSession = new IssueValueSession();
  /**
   * The store of the connection's issues, whose cache forgets deleted ones.
   */
  final IssueStore cache;
  /**
   * The selection of the window's list of this connection's issues: the id of the issue shown.
   */
  private final ObservableList view = ObservableList.create();

  public IssueSource(JiraConnector connector, ComponentContainer parent, String providerId, ConfigStore configStore, Storage storage) {
    super(connector, parent, providerId);
    this.category = storage;
    container.register(LOG, this);
    IssueFieldContext fieldContext = ((JiraConnector)this.connector).getBundle();
    NameNode settings = ((JiraConnector)this.connector).getProviderSettings().child(providerId);
    this.cacheContext = new CustomFieldManager(container);
    container.register(IssuePrototypeContext.PRIVATE_METADATA_KEY, new IssuePrototypeContext(settings, fieldContext, this.cacheContext));
    container.registerImplementation(JiraContext.CONTEXT_KEY, JiraConnection.class);
    container.registerImplementation(IssueStore.log, IssueStore.class);
    // JiraConnection is registered as an implementation and then fetched under the same key, so
    // the container builds it here, after the prototype context and custom-field manager above are
    // registered; the writer and defaults are set on it before UploadTask receives it below.
    JiraConnection connection = (JiraConnection)container.getComponent(JiraContext.CONTEXT_KEY);
    assert connection != null;
    connection.setWriter(configStore);
    // Installs the connection's issue factory into its prototypes; the overload is chosen by the
    // JiraConnection argument type, not the ArtifactSink one.
    applyDefaults(connection);
    container.registerImplementation(Synchronizer.ROLE, SyncController.class);
    container.registerImplementation(FilterBase.ROLE, ScopedFilter.class);
    container.registerImplementation(IssueDetailsDownloader.LOG, IssueDetailsDownloader.class);
    this.primaryEvents = ((JiraConnector)this.connector).getDataStore();
    EventSource connectorEvents = ((JiraConnector)this.connector).getBundle().getEvents();
    EventSource cacheEvents = this.cacheContext.getCacheEvents();
    // getDefaultEvents hands out this pair of the connector bundle's events and the cache's
    // events, built once here.
    this.allEvents = CompositeEventSource.of(new EventSource[] { connectorEvents, cacheEvents });
    this.sharedEvents = this.cacheContext.getSharedEvents();
    this.issueResults = new UploadTask(connection);
    // Fetched under the key the IssueStore implementation was registered with above, so it is the
    // container's single store instance.
    this.cache = (IssueStore) container.getComponent(IssueStore.log);
  }

  public ObservableList getView() {
    return view;
  }

  public EventContext getEventContext() {
    return eventContext;
  }

  public IssueValueSession getIssueValueSession() {
    return issueValueSession;
  }

  public Storage getDisplayPath() {
    return this.category.getChild("miglab");
  }

  @Override
  protected void onInit() {
    // Order: the cache context is initialized before the first sync is scheduled and a refresh is
    // requested, and the provider joins Cooperation only after both.
    super.onInit();
    this.cacheContext.initialize();
    getConnection().scheduleSync();
    Synchronizer controller = (Synchronizer)container.getComponent(Synchronizer.ROLE);
    // A missing controller only trips the assertion; with assertions off the refresh is skipped.
    if (controller == null)
      assert false;
    else {
      ((SyncController)controller).requestRefresh();
    }
    Cooperation.register(this);
  }

  public String getSupportUrl() {
    // Null unless the connection state is READY and the support setting is present and enabled;
    // only then is the SupportUrlProvider asked.
    if ((ConnectionState)getConnection().getState().getValue() != ConnectionState.READY) return null;
    SupportSetting use = (SupportSetting)getConnection().getSupportModel().getValue();
    if (use == null || use.isEnabled() == false) return null;
    SupportUrlProvider provider = (SupportUrlProvider)container.get(SupportUrlProvider.class);
    return provider.getUrl();
  }

  /**
   * The connection's value lists, found by the type of their values.
   */
  public IssueFieldContext getValueIndex() {
    return getIssueContext();
  }

  /**
   * The item that the source's issues name as their project in the store (see applyDefaults).
   */
  public Artifact getProjectId() {
    return getConnection().getContainer().fieldBindings.project;
  }

  /**
   * The connection's default items, its own item and the issue prototype, checked in the store.
   */
  protected void applyDefaults(JiraConnection connection) {
    // The same install as attachFactory, but with the connection's own issue factory instead of
    // the container's Factory component.
    connection.getPrototypes().install(connection.getIssueFactory());
  }

  protected void applyDefaults(ArtifactSink sink) {
    // Tags every new issue with the project item that getProjectId and getDefaultTypes also
    // return.
    sink.set(IssueAttributes.PROJECT, getConnection().getContainer().fieldBindings.project);
  }

  protected void checkCanCreate(Artifact artifact) {
    JiraConnection connection = getConnection();
    IssueFields fields = connection.getContainer().fieldBindings;
    // The check is an assertion only: the artifact must match a freshly made prototype, and with
    // assertions off this method does nothing.
    boolean ok = FieldUtils.isSame(connection.getPrototypes().createPrototype(), artifact);
    assert ok : ("asked to create non-issue " + artifact);
  }

  @Override
  public ConfigStore getContext() {
    return getConnection().getWriter();
  }

  @Override
  public Artifact getPrototype() {
    // Fails fast before initialization; after that each call makes a new prototype.
    if (!isInitialized())
      throw new IllegalStateException("not initialized");
    return getConnection().getPrototypes().createPrototype();
  }

  public IssueFilter getIssueFilter()
  {
    return (IssueFilter)this.issueLoader.getValue();
  }

  public ActionHandler getQueryFilter(FieldValue value) {
    return this.queryFilter;
  }

  public ActionHandler getUnfilteredFilter() {
    return this.noFilter;
  }

  public Collection getDefaultTypes() {
    return Collections.singleton(getConnection().getContainer().fieldBindings.project);
  }

  public Artifact getCreatableType(Artifact baseType) {
    JiraConnection connection = getConnection();
    IssueFields fields = connection.getContainer().fieldBindings;
    // Only the project item has a prototype; for example, passing any other item throws
    // IllegalArgumentException instead of returning null.
    if (!FieldUtils.isSame(baseType, fields.project)) throw new IllegalArgumentException("no prototype for type " + baseType);
    return connection.getPrototypes().createPrototype();
  }

  public FieldSet getFieldSet() {
    return getConnection().getFieldSet();
  }

  public boolean canUpload(Artifact pt) {
    FieldValue fv = pt.getFieldValue();
    // The change check gets the field value plus a map of the prototype's artifact value;
    // isVisible does the same from an artifact value it is given directly.
    Map fieldMap = FieldUtils.toMap(fv.getArtifactValue());
    IssueFields fieldBindings = getConnection().getContainer().fieldBindings;
    boolean valid = fieldBindings.hasChanges(fv, fieldMap);
    return valid;
  }

  public boolean isVisible(ArtifactValue av) {
    FieldValue fv = av.getFieldValue();
    Map fieldMap = FieldUtils.toMap(av);
    IssueFields fieldBindings = getConnection().getContainer().fieldBindings;
    boolean valid = fieldBindings.hasChanges(fv, fieldMap);
    return valid;
  }

  public Matcher2 createQueryResult(FilterResult filter, Notifier notifier, Collection grouping, String name, ComponentVisitor visitor) {
    List subFilters = getSubFilters(filter);
    QuerySyncTask result;
    // Sub-queries are used only when getSubFilters finds a non-empty list; null and empty lists
    // both fall through to a ListTableProvider over the whole filter.
    if (subFilters != null && subFilters.size() > 0)
      result = new LoadIssuesTask(name, getConnection(), visitor, subFilters);
    else {
      result = new ListTableProvider(name, getConnection(), visitor, filter, notifier, grouping);
    }
    // load() is started before returning, so callers receive a task that is already running.
    result.load();
    return result;
  }

  public Matcher2 createSearchResult(Collection values, String name) { LoadIssuesTask loadIssuesTask = new LoadIssuesTask(name, getConnection(), null, values);
    loadIssuesTask.load();
    return loadIssuesTask; }

  private List getSubFilters(FilterResult filter)
  {
    // Sub-queries count only for an AttributeFilter on the descriptionField attribute that is also
    // a SearchOptions2 with at least one sub-query; every other case returns null.
    if (!(filter instanceof AttributeFilter)) return null;
    if (!FieldUtils.isSame(((AttributeFilter)filter).getAttribute(), getConnection().getContainer().fieldBindings.descriptionField.getAttribute())) return null;
    if ((filter instanceof SearchOptions2)) {
      List list = ((SearchOptions2)filter).getSubQueries();
      if ((list != null) && (list.size() > 0))
        return list;
    }
    return null;
  }

  public void setContext(ConfigStore context) {
    getConnection().setWriter(context);
  }

  public Matcher2 queryResultsFor(FieldValue q) {
    return resultsFor(Collections.singletonList(q));
  }

  public Matcher2 resultsFor(Collection artifacts) {
    // The pending artifacts add to the one shared UploadTask, so results from earlier calls stay
    // in the task each caller gets back.
    this.issueResults.addPending(artifacts);
    return this.issueResults;
  }

  public Date getIssueDate(ArtifactValue issue) {
    IssueFields field = getConnection().getContainer().fieldBindings;
    Date date = (Date)field.updatedField.getValue(issue);
    // Uses the updated date, falls back to the created date, and returns null when both are
    // missing.
    return date != null ? date : (Date)field.createdField.getValue(issue);
  }

  public String getTooltipHtml(ArtifactValue issue) {
    // The bold title is getSummary's value, which is the issue key from keyOf; a missing key
    // becomes an empty string through Util.NN.
    String summary = Util.NN(getSummary(issue));
    String description = getDescriptionText(issue);
    StringBuffer tooltip = new StringBuffer("<html><body>");
    tooltip.append("<b>");
    tooltip.append(summary);
    tooltip.append("</b>").append(" ");
    // getDescriptionText reads the summary field, so an issue with no summary text is shown as not
    // loaded and no sections are added.
    if (description == null) {
      tooltip.append("<i>Issue not loaded</i>");
    } else {
      tooltip.append(HtmlFragment.plain(description));
      tooltip.append("<br></br>");
      IssueFields fields = getConnection().getContainer().fieldBindings;
      // The section titled Description is read from idField and the one titled Environment from
      // environmentField; each is omitted when absent or blank.
      TextValue descriptionText = fields.idField.getValue(issue);
      TextValue envText = fields.environmentField.getValue(issue);
      String desc = null;
      if (descriptionText != null)
        desc = descriptionText.getText();
      appendSection(desc, tooltip, "Description");
      String env = null;
      if (envText != null)
        env = envText.getText();
      appendSection(env, tooltip, "Environment");
    }
    tooltip.append("</body></html>");
    return tooltip.toString();
  }

  private void appendSection(String text, StringBuffer tooltip, String title) {
    // Whitespace-only text adds no heading; for example "  " is skipped, while "x" adds the title,
    // the text and a line break.
    if (text != null && text.trim().length() > 0) {
      tooltip.append("<b>").append(title).append("</b><br></br>");
      tooltip.append(HtmlFragment.plain(text));
      tooltip.append("<br></br>");
    }
  }

  public String getDetailsHtml(ArtifactValue issue) {
    IssueFieldContext context = getConnection().getContainer();
    IssueFields fields = context.fieldBindings;
    try {
      // A missing value in descriptionField throws ValidationException, and the catch below
      // replaces the whole page with "Unknown issue".
      String key = (String) requireValue(issue, fields.descriptionField);
      String summary = readText(issue, fields.summaryField);
      HtmlBuilder html = new HtmlBuilder();
      html.block("url").text(getIssueUrl(issue));
      HtmlElement header = html.block("header");
      header.element("span", "id").text(key);
      header.text(" ");
      header.text(HtmlFragment.plain(summary).getHtml());
      // The overload for each row is picked at compile time from the table's static type, cast
      // here to HtmlBuilder for some rows, and from the field's type. Every writer returns without
      // a row when its value is null, so only fields that have values appear.
      HtmlElement fieldsTable = html.block("fields").table(0, 4, 0);
      writeField((HtmlBuilder)fieldsTable, issue, fields.typeField);
      writeField((HtmlBuilder)fieldsTable, issue, fields.statusField);
      writeField((HtmlBuilder)fieldsTable, issue, fields.resolutionField);
      writeField((HtmlBuilder)fieldsTable, issue, fields.priorityField);
      writeField(fieldsTable, issue, fields.createdField);
      writeField(fieldsTable, issue, fields.updatedField);
      writeField(fieldsTable, issue, fields.resolvedField);
      // time tracking, as the issue view shows it
      writeDuration(fieldsTable, issue, fields.timeSpentField);
      writeDuration(fieldsTable, issue, fields.remainingEstimateField);
      writeDuration(fieldsTable, issue, fields.originalEstimateField);
      writeField(fieldsTable, issue, fields.dueDateField);
      writeField(fieldsTable, issue, fields.reporterField);
      writeField(fieldsTable, issue, fields.assigneeField);
      writeField((HtmlBuilder)fieldsTable, issue, fields.securityLevelField);
      // The watcher and vote counts use the Integer overload with fixed labels; for example, a
      // count of 3 becomes the cells "Votes:" and "3".
      writeField(fieldsTable, issue, fields.votingField.countField, "Votes");
      writeField(fieldsTable, issue, fields.watchingField.countField, "Watching");
      // This second table goes straight under the builder, not inside the "fields" block, and
      // holds the long text fields.
      HtmlElement fieldsTable5 = html.table(0, 4, 0);
      writeField(fieldsTable5, issue, fields.idField);
      writeField(fieldsTable5, issue, fields.environmentField);
      // The workflowField storage holds the comment items. Each comment adds a row with its user
      // and time, then a row with one cell spanning two columns that holds the text, with newlines
      // turned into line breaks.
      Artifact[] comments = (Artifact[])fields.workflowField.getFieldStorage().getValue(issue);
      if (comments != null && comments.length > 0) {
        HtmlElement commentsContainer = html.block("comments");
        HtmlElement table = commentsContainer.table(0, 4, 0);
        CommentAttributes attrs = context.commentAttributes;
        for (Artifact comment : comments) {
          String user = attrs.getParentSummary(comment);
          String when = attrs.getCreatedText(comment);
          HtmlElement tr = table.child("tr");
          tr.element("td", "cuser").attribute("valign", "top").text(user);
          tr.element("td", "cwhen").attribute("valign", "top").text(when);
          String formatted = escapeNewlines(TextValue.textOf(attrs.getStatusOf(comment)));
          HtmlElement tr2 = table.child("tr");
          tr2.element("td", "ctext").attribute("valign", "top").attribute("colspan", 2).text(formatted);
        }
      }
      return html.toHtml();
    } catch (ValidationException e) {
      return "Unknown issue";
    }
  }

  public void writeField(HtmlBuilder html, ArtifactValue issue, LinkedFieldDescriptor descriptor) {
    // Only a Date value is written, formatted by DateFormats; null adds no row.
    Date date = (Date)descriptor.getValue(issue);
    if (date == null) return;
    String value = DateFormats.format(date);
    writeRow(html, descriptor, value);
  }

  /**
   * A number of seconds, written as a duration such as "3h 30m".
   */
  private void writeDuration(HtmlBuilder html, ArtifactValue issue, LinkedFieldDescriptor descriptor) {
    // A null value adds no row; the Integer is read as a count of seconds before it is formatted.
    Integer seconds = (Integer) descriptor.getValue(issue);
    if (seconds == null) return;
    writeRow(html, descriptor, DurationFormat.format(seconds.intValue(), true));
  }

  public void writeField(HtmlBuilder html, ArtifactValue issue, ArtifactFilter filter) {
    TextValue text = filter.getValue(issue);
    String value = text == null ? null : text.getText();
    if (value == null) return;
    // Unlike writeRow, the label and the value go into two separate rows, each with one cell; the
    // label is the filter key followed by a colon.
    html.child("tr").child("td").element("span", "ctitle").text(filter.getKey() + ":");
    html.child("tr").child("td").text(escapeNewlines(value));
  }

  private String escapeNewlines(String s) {
    // Null becomes an empty string. The text goes through HtmlFragment.plain before newlines
    // become <br>, so the tags added here are not passed through it.
    if (s == null) return "";
    s = HtmlFragment.plain(s).getHtml();
    return s.replaceAll("\n", "<br>");
  }

  public void writeKeyedField(HtmlBuilder html, ArtifactValue issue, LinkedFieldDescriptor field) {
    // Uses the field's own key as the label and writes its value as an integer count.
    writeField(html, issue, field, field.getKey());
  }

  public void writeField(HtmlBuilder html, ArtifactValue issue, FieldBinding binding, String key) {
    // The binding's value must be an Integer; null adds no row, and any other value is written in
    // decimal by String.valueOf.
    Integer value = (Integer)binding.getValue(issue);
    if (value == null) return;
    writeRow(html, key, String.valueOf(value));
  }

  public void writeBooleanField(HtmlBuilder html, ArtifactValue issue, LinkedFieldDescriptor descriptor) {
    Boolean value = (Boolean)descriptor.getValue(issue);
    if (value == null) return;
    writeRow(html, descriptor, value.booleanValue() ? "yes" : "no");
  }

  public void writeField(HtmlElement html, ArtifactValue issue, ColumnSpec spec) {
    writeField(html, issue, spec, spec.getBinding());
  }

  public void writeField(HtmlBuilder html, ArtifactValue issue, ReferenceField field) {
    writeField(html, issue, field, field.getBinding());
  }

  private void writeField(HtmlBuilder html, ArtifactValue issue, ColumnSpec spec, FieldBinding binding) {
    // The bound value is the referenced item. A null item adds no row, and a RenderException is
    // logged and also adds no row, so one bad field does not cost the whole details page.
    Artifact artifact = (Artifact)binding.getValue(issue);
    if (artifact == null) return;
    FieldType3 rendererId = spec.getFieldType();
    RendererManager manager = (RendererManager)container.getComponent(RendererManager.ROLE);
    // The manager lookup is used only by this assertion; rendering goes through a RenderContext
    // over the provider's container.
    assert (manager != null) : container;
    String value;
    try {
      value = RenderContext.forContainer(getMainContext()).render(artifact, rendererId).getName();
    } catch (RenderException e) {
      Log.warn(e);
      return;
    }
    writeRow(html, spec, value);
  }

  private void writeRow(HtmlBuilder html, LinkField link, String fieldValue) {
    String name = link.getKey();
    writeRow(html, name, fieldValue);
  }

  private void writeRow(HtmlBuilder html, ColumnSpec spec, String fieldValue) {
    writeRow(html, spec.getKey(), fieldValue);
  }

  private void writeRow(HtmlBuilder html, String name, String value) {
    // Writes one row: a "name" cell holding the label plus a colon and a "value" cell, both
    // top-aligned.
    HtmlElement tr = html.child("tr");
    HtmlElement td = tr.element("td", "name");
    td.attribute("valign", "top");
    td.text(name + ":");
    td = tr.element("td", "value");
    td.attribute("valign", "top");
    td.text(value);
  }

  private Object requireValue(ArtifactValue issue, FieldBinding field) throws ValidationException {
    Object val = field.getValue(issue);
    // Null is the only value that aborts; getDetailsHtml relies on this to drop issues that have
    // no value in descriptionField.
    if (val == null) throw new ValidationException();
    return val;
  }

  private String stringOrEmpty(ArtifactValue issue, FieldBinding field) {
    return Util.NN((String)field.getValue(issue));
  }

  private String readText(ArtifactValue issue, FieldBinding field) {
    TextValue text = (TextValue)field.getValue(issue);
    return TextValue.textOf(text);
  }

  protected void attachFactory()
  {
    // Installs the Factory component from the connection, the same one getStore returns, into the
    // connection's prototypes.
    Factory factory = (Factory) getConnection().getComponent(Factory.ROLE);
    getConnection().getPrototypes().install(factory);
  }

  public String getSummary(ArtifactValue issue) {
    // Returns the issue key; getIssueUrl joins this value onto the browse URL, and getTooltipHtml
    // uses it as the bold title.
    return getConnection().getContainer().fieldBindings.keyOf(issue);
  }

  public String getDescriptionText(ArtifactValue issue) {
    IssueFields fields = getConnection().getContainer().fieldBindings;
    TextValue summary = fields.summaryField.getValue(issue);
    // Null means the issue has no summary text, and getTooltipHtml then shows it as not loaded.
    if (summary == null) return null;
    return summary.getText();
  }

  public boolean isCurrentServer(String uri) {
    // True only when the URI yields a server URL that equals the normalized configured URL; no
    // server in the URI, a configuration error or a malformed configured URL all give false.
    String id = SyncUtil.serverUrlOf(uri);
    if (id == null) return false;
    String url = null;
    try {
      url = ((ConnectionSettings)getConnection().getSorter().getValue()).getUrl();
    } catch (ConfigurationException e) {
      return false;
    }
    try {
      if (id == null || !id.equals(SyncUtil.normalizeServerUrl(url))) return false;
    } catch (MalformedURLException e) {
      return false;
    }
    return true;
  }

  public Pair resolveUrl(String uri) {
    JiraConnection connection = getConnection();
    // A URI with no issue key throws InvalidUrlException; loaderFor returns null for the same
    // case.
    String key = SyncUtil.keyFromUrl(uri);
    if (key == null) {
      throw new InvalidUrlException("Cannot understand URL " + uri);
    }
    FieldSet fields = getFieldSet();
    Notifier notifier = fields.getNotifier();
    LinkedFieldDescriptor fieldDescriptor = connection.getContainer().fieldBindings.descriptionField;
    // The first element is the single issue in the store whose descriptionField equals the key,
    // and the second is the attribute-and-key pair that identifies it.
    return Pair.create(notifier.findOne(fieldDescriptor.equalTo(key, ((Factory) connection.getComponent(Factory.ROLE)).getCommandFactory())), AttributeKey.of(fieldDescriptor.getAttribute(), key));
  }

  public Loader loaderFor(String uri) {
    String key = SyncUtil.keyFromUrl(uri);
    if (key == null) return null;
    return new IssueLoader2(key, this);
  }

	@Override
	public String getIssueUrl(ArtifactValue issue) {
		try {
			String key = getSummary(issue);
			ConnectionSettings settings = (ConnectionSettings)getConnection().getSorter().getValue();
			// With no settings, or after a ConfigurationException, the URL comes from the
			// superclass.
			if (settings == null) return super.getIssueUrl(issue);
			String url = settings.getUrl();
			Pair cached = this.urlCache;
			// Normalizing runs only when the configured URL differs from the cached one. A
			// malformed URL is cached with a null normal form, so it is not parsed again until the
			// setting changes.
			if ((cached == null) || (!((String)cached.getFirst()).equals(url))) {
				String newUrl = null;
				try {
					newUrl = SyncUtil.normalizeServerUrl(url);
				} catch (MalformedURLException e) {
				}
				cached = Pair.create(url, newUrl);
				// The new pair replaces the old one as a whole, and the rest of this call reads
				// the local copy.
				this.urlCache = cached;
			}
			String link = null;
			if (((String)cached.getSecond() != null)) {
				link = SyncUtil.joinBrowseUrl((String)cached.getSecond(), key);
			}
			// A null normal form, or a join that returns null, falls back to the superclass URL.
			return link == null ? super.getIssueUrl(issue) : link;
		} catch (ConfigurationException e) {
		}return super.getIssueUrl(issue);
	}

  public Loader createView(String[] keys) {
    return new IssueLoader2(keys, this);
  }

  ComponentContainer getMainContext() { return this.container; }

  public CustomFieldManager getCacheContext() {
    return this.cacheContext;
  }

  public IssuePrototypeContext getHostContext() {
    // The context registered in the constructor under the private metadata key; a missing context
    // only trips the assertion.
    IssuePrototypeContext context = (IssuePrototypeContext)this.container.getComponent(IssuePrototypeContext.PRIVATE_METADATA_KEY);
    assert (context != null) : this.container;
    return context;
  }

  /**
   * The connection's own item in the local store.
   */
  public Artifact getItem() {
    return getHostContext().thisProvider;
  }

  /**
   * getProjectKey and getBackend both return the connection's own item from getItem.
   */
  public Artifact getProjectKey() {
    return getItem();
  }

  public Artifact getBackend() {
    return getItem();
  }

  public IssueFieldContext getFieldContext() {
    return getHostContext().getFieldContext();
  }

  public QueryDescription describeQuery(FilterResult query) {
    // A null query has no description. Any other query returns a result that carries either
    // requests and an optional warning, or an error with valid set to false.
    if (query == null) return null;
    QueryDescription result = new QueryDescription();
    // Each collection in the list becomes one export request. An empty list still gives one
    // request over an empty collection, so the count below is at least one.
    List expiringLists = ConflictResolver.resolveAll(query, getConnection());
    try {
      JiraClient client = getConnection().getClient(DownloadType.IMMEDIATE_DOWNLOAD);
      List requests = Collections15.arrayList();
      if (expiringLists.isEmpty()) {
        requests.add(client.exportIssues(Collections15.emptyCollection()));
      } else {
        for (Collection keys : (List<Collection>)expiringLists) {
          requests.add(client.exportIssues(keys));
        }
      }
      result.setRequests(requests);
      int requestCount = requests.size();
      // For example, three key collections give three requests and a warning that names that
      // count. The filter checks below run only when there is exactly one request.
      if (requestCount > 1) {
        result.setWarning("To download issues for this query, " + AppInfo.getProductName() + " would make " + requestCount + " requests to the server.");
      } else if (requestCount == 1) {
        boolean hasDateFilters = containsFilter(query, DateRangeFilter.class);
        boolean hasTextFilters = containsFilter(query, SearchOptions2.class);
        if ((hasDateFilters) || (hasTextFilters)) {
          String what;
          // For example, a query that only has date filters gets "date-based"; one with both kinds
          // gets "date-based and text-based".
          if (!hasDateFilters) what = "text-based";
          else if (!hasTextFilters) what = "date-based";
          else what = "date-based and text-based";
          result.setWarning("This query contains " + what + " filters. When opened in browser, it may show more issues than when run in " + AppInfo.getProductName() + ".");
        }
      }
    }
    catch (NotConfiguredException e) {
      // Both failures mark the result invalid. An authentication failure is logged at debug level
      // and shows its message; a missing configuration shows a fixed message.
      result.setError("The connection is not fully configured.");
      result.setValid(false);
    } catch (AuthException e) {
      Log.debug(e);
      result.setError("Connector problem: " + e.getMessage());
      result.setValid(false);
    }
    return result;
  }

  private static boolean containsFilter(FilterResult query, Class filterClass)
  {
    // Searches depth-first. Composite filters are searched through their children and wrapped
    // filters through their inner filter; any other kind matches only when it is itself an
    // instance of the class.
    if (filterClass.isInstance(query)) return true;
    if ((query instanceof CompositeFilter)) {
      List list = ((CompositeFilter)query).getChildren();
      for (FilterResult filterResult : (List<FilterResult>)list) {
        if (containsFilter(filterResult, filterClass)) return true;
      }
      return false;
    }
    if ((query instanceof WrappedFilter)) {
      return containsFilter(((WrappedFilter)query).getInner(), filterClass);
    }
    return false;
  }

  public EventSource getAllEventsGroup() {
    // Bootstrap.checkThread guards the lazy field, which has no other synchronization, so only the
    // first call builds the primary-plus-update event pair.
    Bootstrap.checkThread();
    if (this.cachedEvents == null) {
      this.cachedEvents = CompositeEventSource.of(new EventSource[]{this.primaryEvents, this.cacheContext.getUpdateEvents()});
    }
    return this.cachedEvents;
  }

  public EventSource getDefaultEvents() {
    return this.allEvents;
  }

  public EventSource getSharedEvents() {
    return this.sharedEvents;
  }

  public Matcher2 queueDownload(Collection issues) {
    IssueDetailsDownloader downloader = (IssueDetailsDownloader)this.container.getComponent(IssueDetailsDownloader.LOG);
    // A missing downloader trips the assertion; with assertions off the method returns null.
    if (downloader == null) {
      assert false : this;
      return null;
    }
    // All issues go to the one downloader from the container, which is returned as the result to
    // observe.
    downloader.enqueueAll(issues, false);
    return downloader;
  }

  public Collection getRelatedIssues(ArtifactValue av) {
    IssueFieldContext context = getConnection().getContainer();
    // Reads the array stored under the attribute of commentsField's storage. Both a missing array
    // and a null from the resolver give an empty collection, never null.
    FieldValue[] values = (FieldValue[])av.getAs(context.fieldBindings.commentsField.getFieldStorage().getAttribute(), FieldValue[].class);
    if (values == null) return Collections15.emptyCollection();
    List issues = context.issueResolver.resolve(values);
    return issues == null ? Collections15.emptyCollection() : issues;
  }

  protected String getProjectUrl() {
    try {
      ConnectionSettings server = (ConnectionSettings)getConnection().getSorter().getValue();
      if (server == null) return null;
      // The configured URL is normalized and cut down to its base URL. No settings gives null, and
      // malformed or misconfigured URLs are logged and also give null.
      String svr = SyncUtil.normalizeServerUrl(server.getUrl());
      URL url = new URL(svr);
      return UrlUtils.toBaseUrl(url); } catch (MalformedURLException e) {
      Log.warn(e);
    }
    catch (ConfigurationException e) {
      Log.warn(e);
    }
    return null;
  }

  protected boolean isUrlAccepted(String url) {
    ConnectionSettings svr = (ConnectionSettings)getConnection().getSorter().getValue();
    if (svr == null) return false;
    try {
      // Without settings, or after a ConfigurationException, which is logged, no URL is accepted.
      return ServerUtil.sameServer(url, svr.getUrl());
    } catch (ConfigurationException e) {
      Log.warn(e);
    }
    return false;
  }

  public boolean matchesSearch(ArtifactValue artifact, char[][] patterns, String[] spelling) {
    try {
      // An empty pattern list matches every issue. Otherwise fields are tried in a fixed order:
      // summary, environment, id, the registry's textual fields, then comment texts, and the first
      // match returns true.
      if (patterns.length == 0) return true;
      PatternMatcher matcher = new PatternMatcher(patterns);
      JiraConnection connection = getConnection();
      IssueFieldContext fieldContext = connection.getContainer();
      IssueFields fields = fieldContext.fieldBindings;
      if (matchesField(artifact, fields.summaryField, matcher)) return true;
      if (matchesField(artifact, fields.environmentField, matcher)) return true;
      if (matchesField(artifact, fields.idField, matcher)) return true;
      Set textualFields = connection.getPrototypes().getFieldRegistry().getFields();
      for (ConfiguredField field : (Set<ConfiguredField>)textualFields) {
        // a labels field is searched by its labels' text, kept beside the label items
        FieldBinding searched = field instanceof TextListField ? ((TextListField) field).createDescriptor() : field;
        // A registry field is searched only when JiraFieldTypes counts its label as textual.
        if ((JiraFieldTypes.isTextual(field.getLabel())) && (matchesField(artifact, searched, matcher)))
          return true;
      }
      FieldValue[] comments = (FieldValue[])artifact.get(fields.workflowField.getFieldConfig(), FieldValue[].class);
      // Comments are read from workflowField's config, the same field the details page lists
      // comments from; none means no match.
      if (comments == null || comments.length <= 0) return false;
      for (FieldValue comment : comments) {
        ArtifactValue av = comment.getArtifactValue();
        if (matchesField(av, fieldContext.commentAttributes.text, matcher)) {
          return true;
        }
      }
      return false;
    } catch (InterruptedException e) {
      // Interruption while matching is rethrown unchecked, so callers of this non-throwing method
      // still see it.
      throw new RuntimeInterruptedException(e);
    }
  }

  public FilterFactoryBase createFilter(IssueSelection base, String key, boolean isFeature)
  {
    return new ArtifactFilterFactory(this, key, base, isFeature);
  }

  public static boolean matchesField(ArtifactValue artifact, FieldBinding fieldBinding, PatternMatcher matcher) throws InterruptedException
  {
    return matcher.matches(artifact, fieldBinding.getFieldConfig(), fieldBinding.getValueType());
  }

  @Override
  public void onStart()
  {
    // Once the superclass has started, the user provider and the shared UploadTask, wrapped so it
    // starts with the provider, are added.
    super.onStart();
    addComponent(new UserProvider(this));
    addComponent(new StartableTask(this.issueResults));
  }

  @Override
  public boolean isAllowed(ActionRule action) {
    ConnectionSettings server = (ConnectionSettings)getConnection().getSorter().getValue();
    // Upload and create need settings that exist and are configured, and a sync that is not
    // suspended; every other action is decided by the superclass.
    boolean isConfigured = (server != null) && (server.isConfigured());
    isConfigured = (isConfigured) && (!getConnection().getSyncState().isSuspended());
    if (action == ActionRule.UPLOAD)
      return isConfigured;
    if (action == ActionRule.CREATE)
      return isConfigured;
    return super.isAllowed(action);
  }

  public IssueFieldContext getIssueContext() {
    return getConnection().getContainer();
  }

  public JiraConnection getConnection() {
    return (JiraConnection)super.getBaseConnection();
  }

  /**
   * The local store that this connection's issues are kept in.
   */
  public Factory getStore() {
    return (Factory) getConnection().getComponent(Factory.ROLE);
  }

  /**
   * The node at the path below this connection's saved settings, made when missing.
   */
  public LinkSource getSettings(String[] path) {
    LinkSource node = getConnection().getWriter().getNode();
    // Each path element moves one level down; an empty path returns the root settings node itself.
    for (int i = 0; i < path.length; i++)
      node = node.getSubset(path[i]);
    return node;
  }

  public JiraConnection getCoreContext() {
    return getConnection();
  }

  public String valueFor(CreateRequest request) {
    return (String)request.getValue(getConnection().getContainer().getLinkContext().key);
  }

  public IssueSelection narrowFilter(IssueSelection filter) {
    JiraConnection connection = getConnection();
    Artifact pt = connection.getContainer().fieldBindings.projectField.getArtifact();
    Set filteredKeys = connection.getFilteredKeys(filter);
    // When the connection has no filtered keys the filter comes back unchanged; otherwise it is
    // restricted to those keys on the project field's item.
    return filteredKeys.isEmpty() ? filter : Queries.restrict(filter, pt, filteredKeys);
  }

  public FilterResult withProjectFilter(FilterResult query) {
    JiraConnection connection = getConnection();
    Artifact pt = connection.getContainer().fieldBindings.projectField.getArtifact();
    // The keys are asked for with no selection, and an empty set leaves the query as it is;
    // otherwise the query is ANDed with a restriction to those keys.
    Set filteredKeys = connection.getFilteredKeys((IssueSelection) null);
    if (filteredKeys.isEmpty()) return query;
    FilterResult projectRestraint = KeyFilters.restrictTo(pt, filteredKeys);
    return Filters.and(new FilterResult[] { query, projectRestraint });
  }

  public void registerListener(Notifier notifier, Lifespan life, ComponentVisitor consumer) {
    // A lifespan that has already ended registers nothing; otherwise the collector is tied to that
    // lifespan through fetchFiltered.
    if (life.isEnded()) return;
    JiraConnection connection = getConnection();
    Artifact pt = connection.getContainer().fieldBindings.projectField.getArtifact();
    connection.fetchFiltered(life, new ValueCollector(this, connection, pt, consumer, notifier));
  }

  public ContentSource getContentSource()
  {
    return getConnection().getRequestQueue().getSource();
  }

  public static IssueSource fromPrototype(Artifact artifact, WorkspaceService context) {
    ArtifactValue av = artifact.getFieldValue().getArtifactValue();
    FieldValue fv = (FieldValue)av.get(IssueAttributes.CONNECTION);
    Connection support = context.getConnectionManager().findConnection(fv);
    // The owner is found through the CONNECTION attribute. A non-matching connection only trips
    // the assertion, so with assertions off the cast below throws, while a null connection returns
    // null.
    assert ((support instanceof IssueSource)) : support;
    IssueSource issueSource = (IssueSource)support;
    return issueSource;
  }

  /**
   * The connection whose own item is given; null when it is none of this connector's.
   */
  public static IssueSource forRequest(Artifact connectionItem, WorkspaceService context) {
    Connection source = context.getConnectionManager().findConnection(connectionItem.getFieldValue());
    return source instanceof IssueSource ? (IssueSource) source : null;
  }

  /**
   * The connection that the issue version belongs to; null when it is none of this connector's.
   */
  public static IssueSource resolveFor(ArtifactValue issue, WorkspaceService context) {
    Connection source = context.getConnectionManager().findConnection((FieldValue) issue.get(IssueAttributes.CONNECTION));
    return source instanceof IssueSource ? (IssueSource) source : null;
  }

  public static IssueSource fromRequest(CreateRequest request) {
    Connection support = request.getConnection();
    if ((support instanceof IssueSource))
      return (IssueSource)support;
    // A request without this connector's connection returns null; a different kind of connection
    // only trips the assertion.
    assert ((support == null)) : (support + " " + request);
    return null;
  }

  public static IssueSource fromIssueFields(IssueFields2 issueFields)
  {
    ItemSource object = issueFields.getSource();
    if (!(object instanceof IssueSource)) {
      // Returns null for a source of another kind; the assertion expects such a source to be null.
      assert (object == null) : (object + " " + issueFields);
      return null;
    }
    IssueSource connection = (IssueSource)object;
    return connection;
  }

  public ArtifactValue findIssueByKey(String key) {
    Query query = ((Factory)getConnection().getComponent(Factory.ROLE)).getQuery();
    Expression expression = keyExpression(Collections.singleton(key));
    Query search = query.filter(expression);
    List found = search.toList();
    if (found.isEmpty()) return null;
    // No match gives null. More than one match only trips the assertion, and the first match is
    // returned.
    assert (found.size() == 1) : (found + " " + key);
    return (ArtifactValue)found.get(0);
  }

  public JiraConnector getConnector() {
    return (JiraConnector)super.getBaseConnector();
  }

  public Expression keyExpression(Collection keys) {
    CommandFactory builder = ((Factory)getConnection().getComponent(Factory.ROLE)).getCommandFactory();
    LinkedFieldDescriptor descriptionField = getConnector().getBundle().fieldBindings.descriptionField;
    // Starts from Expression.EMPTY and ORs in one equality on descriptionField per key, then ANDs
    // the whole with the prototype context's constraint. For example, keys {A, B} give
    // and(or(or(EMPTY, =A), =B), constraint).
    Expression expression = Expression.EMPTY;
    for (String key : (Collection<String>)keys) {
      Expression equals = descriptionField.equalTo(key, builder);
      expression = builder.or(expression, equals);
    }
    IssuePrototypeContext context = getHostContext();
    Expression extra = context.createConstraint(builder);
    return builder.and(expression, extra);
  }

  @Override
  public AbstractConnection getBaseConnection() {
    return getConnection();
  }

  @Override
  public Object getBaseConnector() {
    return getConnector();
  }

  public AbstractConnection asConnection() {
    return getConnection();
  }

  /**
   * The connection's own item and the user that it logs in as; no user while it has no settings.
   */
  public ConnectionModel getModel() {
    ConnectionSettings settings = getConnection().currentSettings();
    // Anonymous settings give no user, the same as missing settings.
    String user = settings == null || settings.isAnonymous() ? null : settings.getUsername();
    return new ConnectionModel(getItem(), user);
  }
}
