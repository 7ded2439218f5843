/*
 * Client for a remote issue server. Nearly every public call builds a task object over the shared
 * ContextProviderSet, runs execute(), and reads the answer back from the task. Setters store
 * settings, handlers and cached server facts in the one ProjectContext under ClientKeys, and the
 * ContextProviderSet is built over that same context. processIssue is the main write path: it
 * creates the issue if needed, then applies queued steps, moves, field updates, assignment, links,
 * watch flags and attachments, in that order. Searches and metadata loads are refused when they
 * would touch more projects than maxProjectCount allows.
 */
package app.issue;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.StringUtil;
import org.almworks.util.Util;

public class JiraClient {
  /**
   * Per-client state keyed by ClientKeys: credentials, HTTP helpers, handlers, date format, and
   * cached server info and edition.
   */
  private final ProjectContext session;
  /**
   * Handed to every task so that each request runs against the same session context.
   */
  private final ContextProviderSet taskRunner;
  /**
   * Zero or negative turns off both project-limit checks; it stays 0 until setMaxProjectCount is
   * called, so the limit is off by default.
   */
  private int maxProjectCount;

  /**
   * Anonymous client: no user name or password, no remote settings, no auth type.
   */
  public JiraClient(String serverUrl) throws MalformedURLException {
    this(serverUrl, true, null, null, null, null);
  }

  public JiraClient(String serverUrl, String username, String password, String authType)
    throws MalformedURLException
  {
    this(serverUrl, false, username, password, null, authType);
  }

  public JiraClient(String serverUrl, String username, String password, RemoteSettings settings, String authType)
    throws MalformedURLException
  {
    this(serverUrl, false, username, password, settings, authType);
  }

  /**
   * The URL is normalized before anything else, so the context only ever holds the normalized
   * form; the anonymous flag and the login pair go into one Credentials object.
   */
  public JiraClient(String serverUrl, boolean anonymous, String username, String password, RemoteSettings settings,
    String authType) throws MalformedURLException
  {
    serverUrl = SyncUtil.normalizeServerUrl(serverUrl);
    Credentials auth = new Credentials(anonymous, username, password);
    this.session = new ProjectContext(serverUrl, auth, settings, authType);
    taskRunner = new ContextProviderSet(session);
  }

  public void setMaxProjectCount(int maxProjectCount) {
    this.maxProjectCount = maxProjectCount;
  }

  public void setBooleanOption(boolean value)
  {
    // Stored under the ignore-proxy key; the value is read wherever that key is consulted.
    session.put(ClientKeys.ignoreProxyKey, value);
  }

  /**
   * Returns null for an empty or whitespace-only URL instead of a client. The client is anonymous
   * unless both login and password are non-null, so a login with a null password is also
   * anonymous. options must hold a FormatSettings and a ReaderOptions under their ROLE keys,
   * because both are cast and stored at once.
   */
  public static JiraClient create(String url, String login, String password, ComponentContainer options,
    RemoteSettings settings, String authType) throws MalformedURLException
  {
    if (url.trim().length() == 0)
      return null;
    JiraClient client;
    if (login != null && password != null)
      client = new JiraClient(url, login, password, settings, authType);
    else
      client = new JiraClient(url, true, null, null, settings, authType);
    client.setCredentials((FormatSettings) options.get(FormatSettings.ROLE), (ReaderOptions) options.get(ReaderOptions.ROLE));
    return client;
  }

  /**
   * Despite the name, no credentials are touched here; the two objects are stored as the HTTP
   * client provider and the HTTP loader factory.
   */
  public void setCredentials(FormatSettings httpClientProvider, ReaderOptions httpLoaderFactory) {
    session.put(ClientKeys.httpClientProviderKey, httpClientProvider);
    session.put(ClientKeys.httpLoaderFactoryKey, httpLoaderFactory);
  }

  public void setDateFormat(DateFormat dateFormat) {
    session.put(ClientKeys.dateFormatKey, dateFormat);
  }

  public void setContext(ColumnFilter feedbackHandler) {
    session.put(ClientKeys.feedbackHandlerKey, feedbackHandler);
  }

  public void setListener(TextMatcher listener) {
    session.put(ClientKeys.jiraAuthFailedHandlerKey, listener);
  }

  /**
   * Runs through search, so flags are 0 and the project limit is checked; returns every item the
   * collector received.
   */
  public Collection collect(Collection query) {
    ItemCollector t = new ItemCollector();
    search(query, t);
    return t.getItems();
  }

  /**
   * flags equal to 1 skips the project-limit check; any other value checks each statement of the
   * query before a request is made.
   */
  public void searchIssues(Collection query, IssueLoadListener result, Progress fetch, int flags,
    ContentSource reader, Integer testLimit)
  {
    if (flags != 1)
      checkProjectLimit(query);
    FindIssuesTask task = new FindIssuesTask(taskRunner, query, result, fetch, flags, reader, testLimit);
    task.execute();
  }

  /**
   * Asks the server for a count first. A negative result means no count was available, so the
   * query is run as a full search and the delivered issues are counted. The query is wrapped in a
   * singleton there, so the whole collection counts as one statement for the limit check.
   */
  public int countIssues(Collection query, Progress fetch, ContentSource reader, int flags) {
    IssueCounter counter = new IssueCounter(taskRunner, fetch, reader, query);
    counter.execute();
    int count = counter.releaseContext();
    if (count >= 0)
      return count;

    EventCounter events = new EventCounter();
    searchIssues(Collections.singleton(query), events, fetch, flags, reader, null);
    return events.getCount();
  }

  /**
   * query is a collection of statements, and each statement is a collection of markers. Each
   * statement must carry a PROJECT_ID marker whose project list is non-null and at most
   * maxProjectCount long. Only the first such marker in a statement counts, because of the break.
   * Example with a limit of 3: a marker listing 5 projects throws with that list, and a statement
   * with no project marker throws with "[unlimited projects]".
   */
  private void checkProjectLimit(Collection query) {
    if (maxProjectCount <= 0)
      return;
    for (Iterator ii = query.iterator(); ii.hasNext();) {
      Collection statement = (Collection) ii.next();
      boolean projectLimited = false;
      for (Iterator si = statement.iterator(); si.hasNext();) {
        BaseMarker marker = (BaseMarker) si.next();
        if (!(marker instanceof ItemCollectionResult))
          continue;
        ItemCollectionResult r = (ItemCollectionResult) marker;
        if (r.getResult() != IssueField.PROJECT_ID)
          continue;
        Collection projects = r.getItems();
        projectLimited = projects != null && projects.size() <= maxProjectCount;
        // Throws here with the offending list; the throw after the loop covers statements that had
        // no project marker at all.
        if (!projectLimited)
          throwProjectLimitExceeded(projects);
        break;
      }
      if (!projectLimited)
        throwProjectLimitExceeded("[unlimited projects]");
    }
  }

  /**
   * Always throws: the first argument is the technical message with the limit and details,
   * followed by a title and a user-facing explanation.
   */
  private void throwProjectLimitExceeded(Object details) {
    throw new TypedServiceException("exceeded maximum project count (" + maxProjectCount + ") " + details,
      "Maximum Project Count Exceeded", "A request was about to be made to JIRA server\n" +
      "that would exceed the allowed number of\n" +
      "projects affected.\n\nPlease reconfigure connection.", null);
  }

  /**
   * Default search: a fresh Progress, flags 0, no reader and no test limit.
   */
  private void search(Collection query, IssueLoadListener result) {
    searchIssues(query, result, new Progress(), 0, null, null);
  }

  public void loadIssues(Collection ids, IssueLoadListener result, ComponentVisitor dateFilter, Progress fetch,
    ContentSource reader, FeedFormat feedFormat)
  {
    IssueFetchTask task = new IssueFetchTask(taskRunner, ids, result, dateFilter, fetch, reader, feedFormat);
    task.execute();
  }

  /**
   * Loads one issue by id and returns the first item collected, or null when the server returned
   * nothing.
   */
  public IssueBuilder getIssue(String nativeId, Progress fetch, ContentSource reader, FeedFormat feedFormat) {
    ItemCollector t = new ItemCollector();
    loadIssues(Collections.singleton(nativeId), t, null, fetch, reader, feedFormat);
    List items = t.getItems();
    return items.size() == 0 ? null : (IssueBuilder) items.get(0);
  }

  /**
   * Loads the given metadata types with no progress, no reader and no project skip set.
   */
  public void fetchProjectIssues(ServerDataListener result, ServerDataType... types) {
    fetchFilteredIssues(result, null, null, null, types);
  }

  /**
   * The project filter is checked only when no types are given, meaning a full load; requests for
   * specific types such as SERVER_INFO bypass it.
   */
  public void fetchFilteredIssues(ServerDataListener result, Progress fetch, ContentSource reader,
    Set projectSkipSet, ServerDataType... types)
  {
    if (types == null || types.length == 0)
      checkProjectFilter(projectSkipSet);
    MetadataLoader4 loader = new MetadataLoader4(taskRunner, result, fetch, reader, projectSkipSet, types);
    loader.execute();
  }

  /**
   * Cached in the session after the first success. After an AuthException the warned flag makes
   * every later call return null without a request. Any other unexpected shape returns null and
   * caches nothing, so the next call asks the server again.
   */
  public ServerInfoKeys getServerInfo() {
    ServerInfoKeys serverInfo = (ServerInfoKeys) session.get(ClientKeys.serverInfoKey);
    if (serverInfo != null)
      return serverInfo;
    Boolean warned = (Boolean) session.get(ClientKeys.cannotLoadServerInfoWarnedKey);
    if (warned != null)
      return null;
    ItemCollector collector = new ItemCollector();
    try {
      fetchProjectIssues(collector, ServerDataType.SERVER_INFO);
    } catch (AuthException e) {
      Log.warn("cannot load server info", e);
      // mark the fact we have tried if there was a problem. there's no point calling the server again in this case
      session.put(ClientKeys.cannotLoadServerInfoWarnedKey, true);
      return null;
    }
    List items = collector.getItems();
    // The expected shape is exactly one group anchored at SERVER_INFO, holding exactly one entry
    // that is a ServerInfoKeys.
    if (items.size() != 1)
      return null;
    ProjectGroup group = (ProjectGroup) items.get(0);
    if (group.getAnchor() != ServerDataType.SERVER_INFO)
      return null;
    List entries = group.getEntries();
    if (entries.size() != 1)
      return null;
    FieldValues values = (FieldValues) entries.get(0);
    if (!(values instanceof ServerInfoKeys))
      return null;
    serverInfo = (ServerInfoKeys) values;
    session.put(ClientKeys.serverInfoKey, serverInfo);
    return serverInfo;
  }

  /**
   * Falls back to defaultValue when the server info or the version cannot be read, and also passes
   * it to isAtLeast for the comparison.
   */
  public boolean hasFeature(String featureVersion, boolean defaultValue)
  {
    ServerInfoKeys jiraVersion = getServerInfo();
    if (jiraVersion == null)
      return defaultValue;
    JiraVersion version = JiraVersion.fromProperties(jiraVersion);
    if (version == null)
      return defaultValue;
    return version.isAtLeast(featureVersion, defaultValue);
  }

  /**
   * A null skip set counts as unlimited. Example with a limit of 2: a set of 3 projects throws
   * with the set, and a null set throws with "no project filter".
   */
  private void checkProjectFilter(Set projectSkipSet) {
    if (maxProjectCount <= 0)
      return;
    boolean projectLimited = projectSkipSet != null && projectSkipSet.size() <= maxProjectCount;
    if (!projectLimited)
      if (projectSkipSet == null)
        throwProjectLimitExceeded("no project filter");
      else
        throwProjectLimitExceeded(projectSkipSet);
  }

  public String exportIssues(Collection query) {
    QueryUrlRequest request = new QueryUrlRequest(taskRunner, query);
    request.execute();
    return request.releaseContext();
  }

  /**
   * The issue is addressed by its numeric id; the list comes back from the task after execute.
   */
  public Collection getAttachments(int issueId, ContentSource requestContext) {
    AttachmentsRequest operation = new AttachmentsRequest(taskRunner, issueId, requestContext);
    operation.execute();
    return operation.getAttachments();
  }

  public AttachmentLoader getVersions(String url, boolean isImage) {
    AttachmentDownloadTask operation = new AttachmentDownloadTask(taskRunner, url, isImage);
    operation.execute();
    return operation.closeSafely();
  }

  /**
   * Sends no request; it only passes the downloaded file to HtmlErrorParser's check and returns
   * that result.
   */
  public String uploadAttachment(String name, File file, String url) {
    return HtmlErrorParser.checkDownloadedAttachment(name, file, url);
  }

  /**
   * The tracker is flagged after the update runs, which is the same pattern the other write
   * helpers follow.
   */
  private void updateIssue(ChangeTracker issue, Progress fetch, ContentSource reader,
    boolean useExistingAssignee)
  {
    UpdateRequest operation = new UpdateRequest(taskRunner, issue, fetch, reader, useExistingAssignee);
    operation.execute();
    issue.flag();
  }

  /**
   * A PARENT_ID in the change set selects the sub-task variant. When the task reports the issue as
   * already created, the previous result is processed instead of sending the create again. If the
   * timestamp or context is still missing afterwards, the new key is required and the update date
   * is refreshed, which also sets the context when a lookup succeeds.
   */
  private void createIssue(ChangeTracker issue, Progress fetch, ContentSource reader,
    IntFilter flags)
  {
    CreateIssueOperation task;
    IssueRequestParams model = issue.getChangeSet();
    Object parentKeyId = model.getValue(IssueField.PARENT_ID);
    if (parentKeyId != null)
      task = CreateIssueOperation.createSubtask(taskRunner, issue, fetch, reader, flags);
    else
      task = CreateIssueOperation.createIssue(taskRunner, issue, fetch, reader, flags);
    task.collectItems();
    if (task.isCreated())
      task.processPreviousResult();
    else
      task.execute();
    // The key is needed here because the refresh looks the issue up by key.
    if (issue.getTimestamp() == null || issue.getContext() == null) {
      String issueKey = issue.getToken();
      if (issueKey == null)
        throw new CompatibilityException("no issue key of created sub-task");
      refreshUpdateDate(issue, fetch, reader, issueKey);
    }
    task.clearAttempt();
    issue.flag();
    // The task result is filled only when a context exists; otherwise the missing context is
    // logged as an error.
    IssueValues context = issue.getContext();
    if (context == null)
      Log.error("No JTIssue after create " + issue);
    else
      task.fillResult(context);
  }

  /**
   * Runs the move task; moveIssue ignores the returned value and reads the key from the tracker
   * instead.
   */
  private String resolveIssueKey(ChangeTracker issue, IssueRequestParams withParent,
    Progress fetch, ContentSource reader)
  {
    MoveIssueChange operation =
      new MoveIssueChange(taskRunner, issue, withParent, fetch, reader);
    operation.execute();
    return operation.closeSafely();
  }

  /**
   * Returns null for servers older than 3.10; an unknown version counts as supported because the
   * default passed is true.
   */
  public List getComments(String token, Progress fetch, ContentSource reader) {
    boolean has = hasFeature("3.10", true);
    if (!has)
      return null;
    LoadWorklogsCommand task = new LoadWorklogsCommand(taskRunner, token, fetch, reader);
    task.execute();
    return task.closeSafely();
  }

  /**
   * Same version gate as getComments; the token, the loaded list and the task's five include flags
   * are bundled into one SearchOptions.
   */
  public SearchOptions getRemoteIssue(String token, Progress fetch, ContentSource reader) {
    boolean has = hasFeature("3.10", true);
    if (!has)
      return null;
    LoadWorklogsWithPermissions task = new LoadWorklogsWithPermissions(taskRunner, token, fetch, reader);
    task.execute();
    return new SearchOptions(token, task.closeSafely(), task.getIncludeHidden(), task.getIncludeArchived(),
      task.getIncludeSubtasks(), task.getIncludeWatchers(), task.getIncludeComments());
  }

  public List getWorkflowActions(String id, Progress fetch, ContentSource reader)
  {
    IssueWorkflowLoader operation = new IssueWorkflowLoader(taskRunner, fetch, reader, id);
    operation.execute();
    return operation.releaseContext();
  }

  /**
   * Keeps only the ids that SyncUtil classifies as custom or label fields. A null list from the
   * server returns null, and trips the assertion when assertions are enabled.
   */
  public List getCustomFields(String projectKey, ContentSource reader)
  {
    PendingFieldsLoad operation = new PendingFieldsLoad(taskRunner, projectKey, reader);
    operation.execute();
    List fields = operation.releaseContext();
    if (fields == null) {
      assert false : operation;
      return null;
    }
    List fieldIds = Collections15.arrayList();
    for (Iterator ii = fields.iterator(); ii.hasNext();) {
      JiraFieldTypes field = (JiraFieldTypes) ii.next();
      String id = (String) field.get(JiraFieldTypes.ID_KEY);
      if (!SyncUtil.isCustomOrLabelField(id))
        continue;
      fieldIds.add(id);
    }
    return fieldIds;
  }

  private void runWorkflowStep(ChangeTracker issue, Counter value, Progress fetch,
    ContentSource reader)
  {
    WorkflowActionItem operation =
      new WorkflowActionItem(taskRunner, issue, value, fetch, reader);
    operation.execute();
    issue.flag();
  }

  /**
   * A tracker that is not consistent is returned untouched. Errors already recorded on the change
   * set are thrown before any request is made.
   */
  public ChangeTracker processIssue(ChangeTracker result, Progress fetch, ContentSource reader,
    IntFilter flags)
  {
    boolean actionApplied;
    boolean issueCreated;
    boolean updated = false;
    actionApplied = false;
    if (!result.isConsistent())
      return result;
    IssueRequestParams issue = result.getChangeSet();
    issue.throwErrors();
    // A submitted tracker is created first, so that every later step has a key to work with, as
    // the assertion below expects.
    issueCreated = result.isSubmitted();
    if (issueCreated) {
      Log.debug("creating new issue " + issue.getValues());
      createIssue(result, null, reader, flags);
    }
    assert result.getToken() != null;
    List unknownSteps = result.getAttachments();
    if (unknownSteps != null && unknownSteps.size() > 0) {
      // Iterates over a copy, so changes to the tracker's list while steps are handled cannot
      // disturb the loop.
      for (Iterator ii = Collections15.arrayList(unknownSteps).iterator(); ii.hasNext();) {
        ModelHolder step = (ModelHolder) ii.next();
        step.getModel().throwErrors();
        if (step instanceof Counter) {
          applyWorkflowAction((Counter) step, result, reader);
          actionApplied = true;
        } else if (step instanceof EmptyDocument) {
          if (!issueCreated) {
            moveIssue(step, result, fetch, reader);
            updated = true;
          }
        } else if (step instanceof FixedRemainingTime) {
          FixedRemainingTime action = (FixedRemainingTime) step;
          Long time = action.getParentId();
          WorklogKeys worklog = action.getTarget();
          // Worklog type 2 is used for a relative remaining-time change and 1 for a fixed one;
          // version steps below use type 3 with the version name.
          int actionType = action.isRelative() ? 2 : 1;
          addWork(result.getToken(), actionType, null, worklog, time, fetch, reader, result);
          result.addChange(step);
        } else if (step instanceof NamedVersion) {
          NamedVersion itsModel = (NamedVersion) step;
          addWork(result.getToken(), 3, itsModel.getName(), null, itsModel.getParentId(),
            fetch, reader, result);
          result.addChange(step);
        } else {
          // Unknown steps are still recorded as changes, so with assertions off they count as
          // handled.
          assert false : "unknown step " + step;
          result.addChange(step);
        }
      }
    }
    // Pending changes are applied only when the issue was created in this call and a workflow
    // action also ran.
    if (issueCreated && actionApplied) {
      result.applyChanges();
    }
    result.reconcileChanges();
    // A change of project, a parent move, or a type change on an enterprise edition is done as a
    // move first. After the move the change set is reconciled again, so the field update below
    // runs only if something is still left.
    boolean updateFields = issue.hasContent();
    if (updateFields) {
      FieldValues itsValues = issue.getValues();
      if (itsValues != null) {
        boolean reload = false;
        Integer projectId = (Integer) itsValues.get(IssueField.PROJECT_ID);
        Integer typeId = (Integer) itsValues.get(IssueField.TYPE_ID);
        String parentKey = (String) itsValues.get(IssueField.MOVE_TO_PARENT);
        boolean enterprise = isEnterpriseServer(reader);
        if (projectId != null || parentKey != null || (typeId != null && enterprise))
          reload = true;
        if (reload) {
          moveIssue(new EmptyDocument(issue.clone()), result, fetch, reader);
          updated = true;
          result.reconcileChanges();
          updateFields = issue.hasContent();
        }
      }
    }
    if (updateFields) {
      Log.debug("updating issue " + result.getToken());
      // The existing assignee is kept only when neither a move nor a workflow action happened in
      // this call.
      updateIssue(result, null, reader, !updated && !actionApplied);
    }
    String nativeId = (String) issue.getValue(IssueField.ASSIGNEE_USER);
    // The value "-1" is never sent. A failed assignment throws HtmlAssignException; a successful
    // one removes the assignee from the change set so it is not sent again.
    if (nativeId != null && !"-1".equals(nativeId)) {
      if (!checkIssueStatus(getIssueId(result, reader), nativeId, reader))
        throw new HtmlAssignException(result.getToken(), nativeId);
      issue.removeValue(IssueField.ASSIGNEE_USER);
    }
    List links = issue.getTriples();
    List pairs = issue.getPairs();
    // Both links and pairs need the numeric issue id, so a negative id aborts with
    // UploadNoResultException before either is handled.
    if (links != null || pairs != null) {
      int jiraId = getIssueId(result, reader);
      if (jiraId < 0)
        throw new UploadNoResultException("", result.getToken(), "issue id");
      if (links != null)
        for (Iterator ii = Collections15.arrayList(links).iterator(); ii.hasNext();) {
          Triple triple = (Triple) ii.next();
          // Each triple is read as two ints and a boolean and handed to setIssuePriority, which
          // runs a RemoveLinkCommand; the triple is then archived whatever the outcome.
          setIssuePriority(jiraId, ((Integer) triple.getFirst()).intValue(), ((Integer) triple.getSecond()).intValue(),
            ((Boolean) triple.getThird()).booleanValue(), reader);
          issue.archiveTriple(triple);
        }
      if (pairs != null) {
        for (Iterator ii = Collections15.arrayList(pairs).iterator(); ii.hasNext();) {
          ComponentPair item = (ComponentPair) ii.next();
          // A pair leaves the pending list only when the link was added, so failed pairs stay for
          // a later attempt.
          boolean oneAdded = addLink(jiraId, (String) item.getFirst(), (String) item.getSecond(), reader);
          if (oneAdded)
            issue.moveFromPairs(item);
        }
      }
    }
    // Watch and vote flags, tags and labels are sent in one WatchVoteChange request.
    if (issue.hasFlags())
      updateIssueFields(getIssueId(result, reader), issue.getPrimaryFlag(), issue.getTags(), issue
        .getLabels(), issue.getSecondaryFlag(), reader);
    List sources = issue.getSources();
    if (sources != null) {
      // A null or empty source list uploads nothing; otherwise the issue id must resolve before
      // the upload starts.
      if (sources.size() > 0) {
        String key = result.getToken();
        int jiraId = getIssueId(result, reader);
        if (jiraId < 0)
          throw new UploadNoResultException("", key, "issue id");
        Log.debug("uploading " + sources.size() + " attachments");
        uploadFiles(key, jiraId, sources, issue.getTargets(), issue.getHook(), reader);
      }
    }
    return result;
  }

  /**
   * The tracker is flagged after the worklog change whether or not it succeeded; the return value
   * reports success.
   */
  private boolean addWork(String token, int type, String value, WorklogKeys worklog, Long time,
    Progress fetch, ContentSource reader, ChangeTracker issue)
  {
    WorklogUploadChange operation =
      new WorklogUploadChange(taskRunner, token, type, value, worklog, time, fetch, reader, issue);
    operation.execute();
    issue.flag();
    return operation.isSucceeded();
  }

  private boolean addLink(int id, String href, String type, ContentSource reader) {
    AddLinkRequest operation = new AddLinkRequest(taskRunner, id, href, type, reader);
    operation.execute();
    return operation.isResolved();
  }

  /**
   * The AssignIssueOperation result decides whether processIssue throws HtmlAssignException.
   */
  private boolean checkIssueStatus(int id, String nameOnServer, ContentSource reader) {
    AssignIssueOperation operation = new AssignIssueOperation(taskRunner, id, nameOnServer, reader);
    operation.execute();
    return operation.closeSafely();
  }

  private boolean updateIssueFields(int issueId, Boolean isWatched, List tags, List labels, Boolean mute,
    ContentSource reader)
  {
    WatchVoteChange operation =
      new WatchVoteChange(taskRunner, issueId, isWatched, tags, labels, mute, reader);
    operation.execute();
    return operation.isSucceeded();
  }

  /**
   * Runs a UserPrefsUpdate for the given key, id and item; nothing is returned.
   */
  public void peekAt(String issueKey, int issueId, IssueBuilder item, ContentSource reader) {
    UserPrefsUpdate operation =
      new UserPrefsUpdate(taskRunner, item, issueKey, issueId, reader);
    operation.execute();
  }

  private void setIssuePriority(int masterId, int linkType, int slaveId, boolean inward,
    ContentSource reader)
  {
    RemoveLinkCommand task = new RemoveLinkCommand(taskRunner, masterId, linkType, slaveId, inward, reader);
    task.execute();
  }

  /**
   * Returns -1 as the "unknown" value. The id is parsed from the context's default key, and
   * unparsable text also gives -1. After an AuthException it retries through the RSS feed and uses
   * KEY_ID from the issue found there.
   */
  private int getIssueId(ChangeTracker issue, ContentSource reader) {
    try {
      IssueValues issueContent = getIssueOrFetch(issue, reader);
      if (issueContent == null)
        return -1;
      else
        return Util.toInt((String) issueContent.get(IssueValues.defaultKey), -1);
    } catch (AuthException e) {
      Log.warn("cannot get issue from server", e);
      String token = issue.getToken();
      if (token == null)
        return -1;
      try {
        IssueBuilder it = getIssue(token, new Progress(), reader, FeedFormat.RSS);
        if (it == null) {
          Log.warn("cannot get issue from server with RSS: no issue found " + token);
          return -1;
        }
        Integer id = (Integer) it.getValue(IssueField.KEY_ID);
        if (id == null)
          return -1;
        return id.intValue();
      } catch (AuthException e2) {
        Log.warn("cannot get issue from server with RSS", e2);
        return -1;
      }
    }
  }

  /**
   * Uses the tracker's stored context when it has one, so only the first lookup reaches the
   * server.
   */
  private IssueValues getIssueOrFetch(ChangeTracker issue, ContentSource reader)
  {
    IssueValues context = issue.getContext();
    if (context == null)
      context = fetchIssue(issue, reader);
    return context;
  }

  /**
   * A fetched context is stored on the tracker, which lets later getIssueId calls skip the
   * request. Auth failures and a missing key both return null.
   */
  private IssueValues fetchIssue(ChangeTracker result, ContentSource reader)
  {
    String token = result.getToken();
    if (token == null)
      return null;
    try {
      GetIssuesTask task = new GetIssuesTask(token, taskRunner, null, reader);
      task.execute();
      IssueValues context = task.releaseContext();
      if (context != null)
        result.setContext(context);
      return context;
    } catch (AuthException e) {
      Log.warn("cannot get issue " + token, e);
      return null;
    }
  }

  /**
   * Synchronized and cached in the session, so the edition is looked up at most once per client.
   * It defaults to true when no edition is reported. Otherwise the edition is lower-cased and
   * searched for "enterprise": for example "Enterprise Edition" gives true and "Standard" gives
   * false.
   */
  private synchronized boolean isEnterpriseServer(ContentSource reader) {
    Boolean enterprise = (Boolean) session.get(ClientKeys.isEnterpriseKey);
    if (enterprise != null)
      return enterprise.booleanValue();
    enterprise = true;
    ItemCollector it = new ItemCollector();
    fetchFilteredIssues(it, null, reader, null, ServerDataType.SERVER_INFO);
    List groups = it.getItems();
    for (Iterator ii = groups.iterator(); ii.hasNext();) {
      ProjectGroup group = (ProjectGroup) ii.next();
      if (group.getAnchor() == ServerDataType.SERVER_INFO) {
        List entries = group.getEntries();
        if (entries.size() > 0) {
          FieldValues item = (FieldValues) entries.get(0);
          String edition = (String) item.get(ServerInfoKeys.edition);
          if (edition != null)
            enterprise = Util.lower(edition).indexOf("enterprise") >= 0;
        }
      }
    }
    session.put(ClientKeys.isEnterpriseKey, enterprise);
    return enterprise;
  }

  /**
   * Reads the attachments before uploading and drops files that already appear by name. It uploads
   * the rest, then reads the attachments again and pairs the new ones with files. The listener
   * always gets a map, which is empty when nothing was uploaded or the upload could not be
   * verified.
   */
  private void uploadFiles(String issueKey, int issueId, List files, List filenames,
    MapConsumer uploadListener, ContentSource reader)
  {
    if (filenames == null)
      filenames = Collections15.emptyList();
    Collection statusesBefore = getAttachments(issueId, reader);
    List missingFiles = filterUploaded(files, statusesBefore, filenames);
    Map uploaded = null;
    if (missingFiles.size() != 0) {
      boolean verified = verifyUpload(issueKey, missingFiles, reader);
      if (verified) {
        // match attachments that appeared after the upload to the uploaded files
        Collection statuses = getAttachments(issueId, reader);
        uploaded = matchAttachments(missingFiles, statuses, statusesBefore, filenames);
      }
    }
    if (uploadListener != null)
      uploadListener.accept(uploaded != null ? uploaded : Collections15.emptyMap());
  }

  /**
   * Skips attachments that existed before the upload and those whose URL is listed in filenames. A
   * missing name falls back to the last URL path segment, so "/a/b/report.PDF" gives "report.PDF".
   * That name matches a file named report.pdf, because the comparison ignores case. Each file is
   * matched at most once, because it is removed from the working copy.
   */
  private Map matchAttachments(List missingFiles, Collection current, Collection before,
    List filenames)
  {
    HashMap uploaded = Collections15.hashMap();
    List missing = Collections15.arrayList(missingFiles);
    for (Iterator ii = current.iterator(); ii.hasNext();) {
      AttachmentFields status = (AttachmentFields) ii.next();
      if (before.contains(status))
        continue;
      String url = (String) status.get(AttachmentFields.FILE_URL);
      if (url == null || filenames.contains(url))
        continue;
      String name = (String) status.get(AttachmentFields.FILE_NAME);
      if (name == null) {
        try {
          name = StringUtil.substringAfterLast(new URL(url).getPath(), "/");
        } catch (MalformedURLException e) {
          // ignore
        }
      }
      if (name == null || name.length() == 0)
        continue;
      for (Iterator ui = missing.iterator(); ui.hasNext();) {
        File file = (File) ui.next();
        if (file.getName().equalsIgnoreCase(name)) {
          uploaded.put(file, status);
          ui.remove();
          break;
        }
      }
    }
    return uploaded;
  }

  private boolean verifyUpload(String issueKey, List files, ContentSource contextProvider) {
    UploadAttachmentsTask task = new UploadAttachmentsTask(issueKey, files, taskRunner, contextProvider);
    task.execute();
    return !task.isFinished();
  }

  /**
   * Returns the original list when nothing needs dropping, and otherwise a copy without the files
   * whose names match an existing attachment, ignoring case. Attachments whose URL is in filenames
   * are ignored. The loop stops early once every file has been dropped.
   */
  private List filterUploaded(List files, Collection statuses, List filenames) {
    if (statuses == null || statuses.size() <= 0)
      return files;
    List newFiles = null;
    for (Iterator ii = statuses.iterator(); ii.hasNext();) {
      AttachmentFields model = (AttachmentFields) ii.next();
      if (filenames.contains(model.get(AttachmentFields.FILE_URL)))
        continue;
      String name = (String) model.get(AttachmentFields.FILE_NAME);
      if (name != null) {
        for (Iterator fi = files.iterator(); fi.hasNext();) {
          File file = (File) fi.next();
          if (file.getName().equalsIgnoreCase(name)) {
            if (newFiles == null)
              newFiles = Collections15.arrayList(files);
            newFiles.remove(file);
            Log.warn("won't upload " + file + " because it seems to be uploaded already");
          }
        }
      }
      if (newFiles != null && newFiles.size() == 0) {
        break;
      }
    }
    return newFiles == null ? files : newFiles;
  }

  /**
   * Does nothing when the step's model has no values. It returns with a warning when neither a
   * project change, a type change nor a parent move is requested. On success it refreshes the
   * update date under the new key and records the step as a change.
   */
  private void moveIssue(ModelHolder document, ChangeTracker result, Progress fetch,
    ContentSource reader)
  {
    IssueRequestParams model = document.getModel();
    FieldValues modelValues = model.getValues();
    if (modelValues == null)
      return;
    IssueRequestParams current = result.getChangeSet();
    FieldValues changeSet = current.getValues();
    boolean changeProject = changeSet != null && changeSet.has(IssueField.PROJECT_ID);
    boolean changeType = changeSet != null && changeSet.has(IssueField.TYPE_ID);
    Integer newProjectId = (Integer) modelValues.get(IssueField.PROJECT_ID);
    Integer newTypeId = (Integer) modelValues.get(IssueField.TYPE_ID);
    String newParentKey = (String) modelValues.get(IssueField.MOVE_TO_PARENT);
    if ((!changeProject && !changeType && newParentKey == null ||
      newParentKey == null && newProjectId == null && newTypeId == null))
    {
      Log.warn("cannot move " + result.getToken() + " to the same project/type");
      return;
    }
    Log.debug("moving " + result.getToken() + " to" +
      (newProjectId != null ? " project " + newProjectId : "") +
      (newTypeId != null ? " type " + newTypeId : ""));
    try {
      String oldKey = result.getToken();
      resolveIssueKey(result, model, fetch, reader);
      String newKey = result.getToken();
      // keyChanged is true when the new key is null or equals the old one; the tracker is locked
      // only when it is false.
      boolean keyChanged = newKey == null || newKey.equals(oldKey);
      if (!changeProject ^ keyChanged) {
        Log.warn("problem moving " + result.getToken() + " key " + (keyChanged ? "not changed" : "changed") + ": old=" +
          oldKey + ", new=" + newKey);
      }
      refreshUpdateDate(result, fetch, reader, newKey);
      result.addChange(document);
      if (!keyChanged)
        result.lock();
    } catch (SameProjectMoveException e) {
      Log.debug(e);
    }
  }

  /**
   * The SOAP lookup is tried first and the RSS lookup second. Both also store the loaded issue as
   * the tracker's context, and the timestamp is set only when a date was found.
   */
  private void refreshUpdateDate(ChangeTracker result, Progress fetch, ContentSource reader,
    String token)
  {
    Date date = getUpdateDateSoap(result, fetch, reader, token);
    if (date == null)
      date = getUpdateDateRss(result, fetch, reader, token);
    if (date != null)
      result.setTimestamp(date);
  }

  /**
   * The RSS issue is built and stored as the context even when its update date is missing, which
   * is logged as an error.
   */
  private Date getUpdateDateRss(ChangeTracker result, Progress fetch, ContentSource reader,
    String token)
  {
    try {
      IssueBuilder it = getIssue(token, fetch, reader, FeedFormat.RSS);
      if (it == null) {
        Log.warn("problem retrieving update date: no issue found " + token);
        return null;
      }
      Date date = (Date) it.getValue(IssueField.UPDATED);
      if (date == null)
        Log.error("no update date for issue " + token);
      result.setContext(it.build());
      return date;
    } catch (AuthException e) {
      Log.warn("problem retrieving issue update date", e);
      return null;
    }
  }

  /**
   * Auth failures return null quietly, which lets refreshUpdateDate fall through to RSS.
   */
  private Date getUpdateDateSoap(ChangeTracker result, Progress fetch, ContentSource reader,
    String token)
  {
    Date date = null;
    try {
      GetIssuesTask task = new GetIssuesTask(token, taskRunner, fetch, reader);
      task.execute();
      IssueValues values = task.releaseContext();
      if (values == null)
        return null;
      date = (Date) values.get(IssueValues.updatedKey);
      if (date == null)
        Log.error("no update date for issue " + token + " (" + task + ")");
      result.setContext(values);
    } catch (AuthException e) {
      Log.debug("cannot get update date through SOAP");
    }
    return date;
  }

  /**
   * The action is recorded as a change only after the workflow step has run.
   */
  private void applyWorkflowAction(Counter value, ChangeTracker issue, ContentSource reader) {
    Log.debug("applying workflow action " + value.getCount() + " to issue " + issue.getToken());
    runWorkflowStep(issue, value, null, reader);
    issue.addChange(value);
  }

  /**
   * Sends the fields and the project key map in one request and returns the task's map.
   */
  public Map fetchFieldValues(Collection fields, Map projectKeys, ContentSource reader) {
    DateFormatsRequest operation = new DateFormatsRequest(taskRunner, fields, projectKeys, reader);
    operation.execute();
    Map result = operation.closeSafely();
    return result;
  }

  public void close() {
  }

  /**
   * A disabled remote API or a SOAP fault gives false; any other exception reaches the caller.
   */
  public boolean testConnection(ContentSource contextProvider)
  {
    SoapTestSession client = new SoapTestSession(taskRunner, contextProvider);
    try {
      client.execute();
      boolean enabled = client.getSoapEnabled();
      return enabled;
    } catch (RemoteApiDisabledException e) {
      return false;
    } catch (SoapFaultException e) {
      Log.debug(e);
      return false;
    }
  }

  /**
   * Holds the SessionState of the client's web session, made from isAuthenticated.
   */
  public ContentSource getState() {
    return Ordering.create(new SessionState(isAuthenticated()));
  }

  /**
   * Returns true when no credentials are stored or the stored ones are anonymous.
   */
  public boolean isAuthenticated() {
    Credentials authModel = (Credentials) session.get(ClientKeys.authKey);
    return authModel == null || authModel.isAnonymous();
  }

  /**
   * The search uses flags 1, which skips the project-limit check, and a limit of 1. The result is
   * true only when exactly one issue comes back, its KEY_ID equals id, and its UPDATED_STRING
   * equals jtKey.
   */
  public boolean matchesIssueKey(int id, String jtKey, Collection timeFieldData, Progress fetch,
    ContentSource reader)
  {
    ItemCollector collector = new ItemCollector();
    searchIssues(timeFieldData, collector, fetch, 1, reader, 1);
    List items = collector.getItems();
    if (items == null || items.size() != 1)
      return false;
    IssueBuilder session = (IssueBuilder) items.get(0);
    Integer jtId = (Integer) session.getValue(IssueField.KEY_ID);
    if (jtId == null)
      return false;
    String remoteKey = (String) session.getValue(IssueField.UPDATED_STRING);
    if (remoteKey == null)
      return false;
    return jtId.intValue() == id && remoteKey.equals(jtKey);
  }
}
