/*
 * Guards the creation of one issue or subtask, so that a retried upload can reuse an issue an
 * earlier attempt already created. collectItems copies the change set into uploadData and
 * registers a ValueMerger for each field copied with a rule. It then looks up an attempt time
 * stored under those values: if one exists, it searches the server for a matching recent issue and
 * reuses it; otherwise it records the current time. shouldCreate runs this check once per result.
 * After an upload, fillResult trims creation-only fields from the change set and runs the mergers
 * against the server result.
 */
package app.issue;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Const;
import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class CreateIssueOperation extends BackgroundTask2 {
  /**
   * Templates cloned once per id by copyListField: the first for component ids, the second for
   * both affected and fix version ids.
   */
  private static final DefaultLinkView componentSettings =  new DefaultLinkView();
  private static final VersionFields versionSettings = new VersionFields();
  private static final String CREATE_ISSUE_KEY = "createIssueAttempt";
  private static final String CREATE_ISSUE_LABEL = "create issue";
  private final ChangeTracker creationContext;
  /**
   * Ids already downloaded by synchronization. verifyIssue refuses to reuse an issue whose id this
   * filter accepts; a null filter only logs a warning.
   */
  private final IntFilter syncedIssues;
  /**
   * Three states: null until collectItems runs or after resetResult, TRUE when an earlier upload
   * was found on the server and reused, FALSE when the issue still has to be uploaded.
   */
  private Boolean alreadyCreated = null;
  private final IssueValues uploadData = new IssueValues();
  /**
   * ValueMergers appended in copy order by the copy helpers and copyLabels; fillResult runs all of
   * them.
   */
  private final List postProcessors = Collections15.arrayList();
  /**
   * Set by setIssueKey; once it is non-null, shouldContinue returns false.
   */
  private String pendingKey = null;
  /**
   * Optional field and param sets removed from the change set at the end of fillResult; null
   * removes nothing.
   */
  private Set requestedFields;
  private Set expandedFields;

  /**
   * Private, so callers choose the service method through createIssue or createSubtask. isSubtask
   * later reads that method to decide whether project or parent is required.
   */
  private CreateIssueOperation(ContextProviderSet contextProviders,
                               ChangeTracker creationContext, Progress request, ContentSource issueSource,
                               IntFilter syncedIssues, SoapMethod method)
  {
    super(method, contextProviders, request, issueSource);
    this.syncedIssues = syncedIssues;
    this.creationContext = creationContext;
  }

  public ChangeTracker getCreationContext() {
    return this.creationContext;
  }

  /**
   * Despite its name, returns the synced-issue filter passed at construction.
   */
  public IntFilter releaseContext() {
    return this.syncedIssues;
  }

  @Override
  protected boolean shouldContinue() {
    return this.pendingKey == null;
  }

  /**
   * Stores the key for shouldContinue and as the tracker's token. A null key changes nothing and
   * fails an assertion when assertions are enabled.
   */
  public void setIssueKey(String key) {
    if (key != null) {
      this.pendingKey = key;
      getCreationContext().setToken(key);
    } else assert false;
  }

  /**
   * Like readField, but throws MissingDataException naming the field when the change set has no
   * value for it.
   */
  public Object requireField(IssueField key) {
    Object value = readField(key);
    if (value == null)
      throw new MissingDataException("createIssue", key);
    return value;
  }

  public Object readField(IssueField key) {
    return closeSafely().getRawValue(key);
  }

  /**
   * Returns the change set held by the creation context; readField and the assignee cleanup in
   * collectItems act on it.
   */
  public IssueRequestParams closeSafely() {
    return this.creationContext.getChangeSet();
  }

  public static CreateIssueOperation createIssue(ContextProviderSet contextProviders,
    ChangeTracker creationContext, Progress request, ContentSource source, IntFilter syncedIssues)
  {
    return new CreateIssueOperation(contextProviders, creationContext, request, source, syncedIssues, SoapMethod.CREATE_ISSUE);
  }

  public static CreateIssueOperation createSubtask(ContextProviderSet contextProviders,
    ChangeTracker creationContext, Progress request, ContentSource source, IntFilter syncedIssues)
  {
    return new CreateIssueOperation(contextProviders, creationContext, request, source, syncedIssues, SoapMethod.CREATE_SUBTASK);
  }

  /**
   * Must run before isCreated or isResultKnown mean anything; shouldCreate calls it while the
   * result is unknown. Throws MissingDataException when the change set has no values or a required
   * field is missing. Throws RepetitiveUploadException when the search fails or a found issue
   * cannot be reused. In those cases alreadyCreated stays as it was.
   */
  public void collectItems() {
    IssueRequestParams params = getCreationContext().getChangeSet();
    FieldValues fields = getFieldsOrFail(params);
    copyFields(params, fields);
    boolean uploaded = false;
    logProgress(this.uploadData, "starting");
    // A positive stored time means an earlier attempt with the same summary, project, type and
    // reporter was recorded and may have reached the server.
    long startTime = getAttemptTime(this.uploadData);
    if (startTime > 0L) {
      logProgress(this.uploadData, "there was previous attempt");
      IssueBuilder createdIssue = findCreatedIssue(this.uploadData, fields, startTime);
      if (createdIssue != null) {
        // Adopt the found issue's key and numeric id as if this upload had returned them.
        this.uploadData.put(IssueValues.issueKeyKey, createdIssue.getValue(IssueField.KEY));
        this.uploadData.put(IssueValues.defaultKey, ((Integer)createdIssue.getValue(IssueField.KEY_ID)).toString());
        if (Util.equals((String)readField(IssueField.ASSIGNEE_USER), "-1"))
          closeSafely().removeValue((TypedKey)IssueField.ASSIGNEE_USER);
        logProgress(this.uploadData, "there's already an issue: " + createdIssue);
        // Throws before the attempt is forgotten if the found issue has no id or was already
        // synchronized, so the stored time is kept for the next try.
        verifyIssue(createdIssue);
        uploaded = true;
        forgetAttempt(this.uploadData);
        logProgress(this.uploadData, "used existing issue data");
      }
    } else
      logProgress(this.uploadData, "no previous attempt to upload the issue");
    // The time is recorded before uploading. If the upload's outcome is lost, the next
    // collectItems finds the record and searches instead of uploading again.
    if (!uploaded)
      recordAttempt(this.uploadData);
    this.alreadyCreated = Boolean.valueOf(uploaded);
  }

  public IssueValues getUploadData() {
    return this.uploadData;
  }

  /**
   * Truncates long summaries for the log: a 25-character summary shows as its first 19 characters
   * plus an ellipsis, while 20 characters or fewer print whole.
   */
  private void logProgress(IssueValues data, String message) {
    String eventKey = (String)data.get(IssueField.SUMMARY);
    if (eventKey.length() > 20)
      eventKey = eventKey.substring(0, 19) + "\u2026";
    Log.debug("[LookForUploadedIssue] \"" + eventKey + "\" -- " + message);
  }

  /**
   * Attempt times live in the request state's storage. Record, get and forget all go through
   * buildAttemptKey, so they only match while the four keyed values are unchanged.
   */
  private RemoteSettings getAttemptStore() {
    return getRequestState().getStateStorage();
  }

  private void recordAttempt(IssueValues data) {
    getAttemptStore().put(buildAttemptKey(data), System.currentTimeMillis());
  }

  public void forgetAttempt(IssueValues data) {
    getAttemptStore().remove(buildAttemptKey(data));
  }

  private long getAttemptTime(IssueValues data) {
    return getAttemptStore().get(buildAttemptKey(data));
  }

  /**
   * Builds the key from the summary, project, type and reporter values; the local names do not
   * match the keys they read. Missing values print as null. For example, summary Crash, project
   * 10, type 1 and no reporter give createIssueAttempt:Crash:10:1:null.
   */
  private static String buildAttemptKey(IssueValues data) {
    String description = (String)data.get(IssueValues.summaryKey);
    String summary = (String)data.get(IssueValues.projectKey);
    String environment = (String)data.get(IssueValues.typeKey);
    String assignee = (String)data.get(IssueValues.reporterKey);
    return "createIssueAttempt" + ":" + description + ":" + summary + ":" + environment + ":" + assignee;
  }

  /**
   * Rejects, with RepetitiveUploadException, a found issue that has no id or that synchronization
   * has already downloaded. With no filter the id cannot be checked, and the issue is accepted
   * after a warning.
   */
  private void verifyIssue(IssueBuilder createdIssue) {
    String key = (String)createdIssue.getValue(IssueField.KEY);
    Integer issueId = (Integer)createdIssue.getValue(IssueField.KEY_ID);
    if (issueId == null) {
      Log.warn("issue with no id: " + createdIssue);
      assert false : createdIssue;
      throw new RepetitiveUploadException("create issue", key, "server returned issue with no id");
    }
    IntFilter viewState = this.syncedIssues;
    if (viewState == null) {
      Log.warn("cannot verify if issue " + key + " is already downloaded");
    } else if (viewState.accepts(issueId)) {
      String message = "issue " + key + " has already been downloaded through synchronization";
      throw new RepetitiveUploadException("create issue", key, message);
    }
  }

  /**
   * Returns the first candidate that has a key, the same trimmed summary and a clock-adjusted
   * creation time no earlier than five minutes before the recorded attempt. When this change names
   * a parent, the candidate must also have the same parent. Returns null for a blank summary or
   * when nothing matches. A failed search throws RepetitiveUploadException with key *.
   */
  private IssueBuilder findCreatedIssue(IssueValues data, FieldValues fields, long startTime) {
    String summary = Util.NN((String)fields.get(IssueField.SUMMARY)).trim();
    if (summary.length() == 0)
      return null;
    String parent = (String)fields.get(IssueField.PARENT);
    // look back five minutes before the recorded attempt
    Date sinceDate = new Date(startTime - 300000L);
    List filters = buildSearchFilters(summary, data, fields, sinceDate);
    ItemCollector context = new ItemCollector();
    ContentSource contentSource = getContext().getCondition();
    try {
      logProgress(data, "searching for this issue already uploaded");
      // The output is taken from the task context before execution and read afterwards for the
      // server time, which replaces startTime. sinceDate was already fixed from the local attempt
      // time.
      FindIssuesTask searchTask = new FindIssuesTask(getRequest(), filters, context, null, 10, contentSource, null);
      Output searchResult = (Output)searchTask.getContext().get(ClientKeys.httpKey);
      searchTask.execute();
      startTime = searchResult.getServerTime();
    } catch (AuthException e) {
      Log.warn("failed to search for the issue", e);
      throw new RepetitiveUploadException("create issue", "*", "failed to search for the issue", e);
    }
    // server clock difference, twelve hours when the server time is unknown
    long maxCreationTimeClockDiff = computeTimeout(startTime, -43200000L);
    List list = context.getItems();
    logProgress(data, "received " + list.size() + " possible duplicates");
    for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
      IssueBuilder builder = (IssueBuilder)iterator.next();
      String candidateKey = (String)builder.getValue(IssueField.KEY);
      if (candidateKey == null) {
        logProgress(data, "candidate without key: " + builder);
      } else {
        String candidateSummary = (String)builder.getValue(IssueField.SUMMARY);
        if (!summary.equals(Util.NN(candidateSummary).trim())) {
          logProgress(data, "candidate rejected, different summary: " + builder);
        } else {
          Date creationTime = (Date)builder.getValue(IssueField.CREATED);
          // Creation times are shifted by the clock offset before comparing. Example: a server 2 s
          // ahead gives offset 2000, so a candidate created at sinceDate + 1500 ms counts as
          // sinceDate - 500 and is rejected. With the twelve-hour default, only candidates created
          // more than twelve hours before sinceDate are rejected. A null creation time is always
          // rejected.
          if (creationTime == null || creationTime.getTime() - maxCreationTimeClockDiff < sinceDate.getTime()) {
            logProgress(data, "candidate rejected, submitted earlier: " + builder);
          } else {
            // The parent check applies only when the change set names a parent; a mismatch skips
            // this candidate and the scan continues.
            if (parent != null && !Util.equals(parent, (String)builder.getValue(IssueField.PARENT))) {
              logProgress(data, "candidate rejected, different parent");
              continue;
            }
            logProgress(data, "found created issue: " + builder);
            return builder;
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns one filter list per user. Each is the base filters plus an assignee filter, first for
   * the stored reporterKey value and then, if different, for the current user. With neither
   * user, the base list alone is returned.
   */
  private List buildSearchFilters(String summary, IssueValues data, FieldValues fields, Date date) {
    List filters = Collections15.arrayList();
    // Base filters: updated after the date, the filter createNotInFilter builds from the type id
    // when one is present, and a summary text filter when one can be built.
    filters.add(FilterFactory.createUpdatedAfterFilter(date));
    Integer issueTypeId = (Integer)fields.get(IssueField.TYPE_ID);
    if (issueTypeId != null)
      filters.add(FilterFactory.createNotInFilter(Collections.singleton(issueTypeId.toString())));
    BaseMarker summaryFilter = FilterFactory.createTextFilter(Collections.singleton(summary), true, IssueField.SUMMARY);
    if (summaryFilter != null)
      filters.add(summaryFilter);
    else
      Log.warn("issue creation last check filter cannot use summary [" + summary + "]");
    // reporterKey holds the REPORTER_USER value copied in copyFields.
    String environment = (String)data.get(IssueValues.reporterKey);
    String createUserName = getRequestKey();
    List mainFilter = Collections15.arrayList();
    if (environment != null)
      mainFilter.add(appendFilter(environment, filters));
    // The current user gets its own list only if it differs from the stored reporter, so the same
    // user is not searched twice.
    if (createUserName != null && !createUserName.equals(environment))
      mainFilter.add(appendFilter(createUserName, filters));
    if (environment == null && createUserName == null)
      mainFilter.add(filters);
    return mainFilter;
  }

  /**
   * Adds the assignee filter to the list built by Collections15.arrayList from the base filters,
   * not to the base list itself.
   */
  private List appendFilter(String valueCheck, List filters) {
    List newFilters = Collections15.arrayList(filters);
    newFilters.add(FilterFactory.createAssigneeUserFilter(valueCheck));
    return newFilters;
  }

  /**
   * True only after collectItems found and reused an earlier upload.
   */
  public boolean isCreated() {
    return this.alreadyCreated != null && this.alreadyCreated.booleanValue();
  }

  public boolean isResultKnown() {
    return this.alreadyCreated != null;
  }

  private Output getSearchResult() {
    return (Output)getContext().get(ClientKeys.httpKey);
  }

  public void clearAttempt() {
    forgetAttempt(this.uploadData);
  }

  /**
   * Returns the server-minus-local offset cut to whole seconds toward zero, or defaultValue when
   * timestamp is not positive. Example: a server 2750 ms ahead gives 2000; 2750 ms behind gives
   * -2000.
   */
  private long computeTimeout(long timestamp, long defaultValue) {
    if (timestamp <= 0L)
      return defaultValue;
    return (timestamp - System.currentTimeMillis()) / 1000L * 1000L;
  }

  private static FieldValues getFieldsOrFail(IssueRequestParams changeSet) {
    FieldValues fields = changeSet.getValues();
    if (fields == null)
      throw new MissingDataException();
    return fields;
  }

  /**
   * Asserts that legacy fields are empty, then copies each supported field into uploadData.
   * Project is required for a plain issue and parent for a subtask; summary and type id are always
   * required. Fields copied with a rule register it for fillResult, and change set params become
   * custom field values.
   */
  private void copyFields(IssueRequestParams changeSet, FieldValues fields) {
    rejectLegacyField(fields, IssueField.ASSIGNEE, IssueField.ASSIGNEE_USER);
    rejectLegacyField(fields, IssueField.REPORTER, IssueField.REPORTER_USER);
    rejectLegacyField(fields, IssueField.TYPE, IssueField.TYPE_ID);
    rejectLegacyField(fields, IssueField.PRIORITY, IssueField.PRIORITY_ID);
    rejectLegacyField(fields, IssueField.SECURITY, IssueField.SECURITY_ID);
    rejectLegacyField(fields, IssueField.LIST_COMPONENTS, IssueField.LIST_COMPONENT_IDS);
    rejectLegacyField(fields, IssueField.LIST_VERSIONS, IssueField.LIST_VERSION_IDS);
    rejectLegacyField(fields, IssueField.LIST_FIXED_VERSION, IssueField.LIST_FIXED_VERSION_IDS);
    copyStringField(fields, IssueField.PROJECT, this.uploadData, IssueValues.projectKey, !isSubtask(), null);
    copyStringField(fields, IssueField.PARENT, this.uploadData, IssueValues.parentKey, isSubtask(), null);
    copyStringField(fields, IssueField.SUMMARY, this.uploadData, IssueValues.summaryKey, true,
      new EquivalentValueRule(IssueField.SUMMARY, IssueValues.summaryKey));
    copyStringField(fields, IssueField.ASSIGNEE_USER, this.uploadData, IssueValues.assigneeKey, false,
      new UserValueRule(IssueField.ASSIGNEE_USER, IssueValues.assigneeKey));
    copyStringField(fields, IssueField.REPORTER_USER, this.uploadData, IssueValues.reporterKey, false,
      new UserValueRule(IssueField.REPORTER_USER, IssueValues.reporterKey));
    copyIntegerField(fields, IssueField.TYPE_ID, this.uploadData, IssueValues.typeKey, true, null);
    copyIntegerField(fields, IssueField.PRIORITY_ID, this.uploadData, IssueValues.priorityKey, false,
      new EquivalentValueRule(IssueField.PRIORITY_ID, IssueValues.priorityKey));
    copyStringField(fields, IssueField.DESCRIPTION, this.uploadData, IssueValues.descriptionKey, false,
      new EquivalentValueRule(IssueField.DESCRIPTION, IssueValues.descriptionKey));
    copyStringField(fields, IssueField.ENVIRONMENT, this.uploadData, IssueValues.environmentField, false,
      new EquivalentValueRule(IssueField.ENVIRONMENT, IssueValues.environmentField));
    copyIntegerField(fields, IssueField.ESTIMATE_SECONDS_ALIAS, this.uploadData, IssueValues.timeTrackingKey, false,
      new EquivalentValueRule(IssueField.ESTIMATE_SECONDS_ALIAS, IssueValues.timeTrackingKey));
    copyListField(fields, IssueField.LIST_COMPONENT_IDS, this.uploadData, IssueValues.componentsKey, componentSettings);
    copyListField(fields, IssueField.LIST_VERSION_IDS, this.uploadData, IssueValues.affectsVersionsKey, versionSettings);
    copyListField(fields, IssueField.LIST_FIXED_VERSION_IDS, this.uploadData, IssueValues.fixVersionsKey, versionSettings);
    copyDateField(fields, IssueField.DUE, this.uploadData, IssueValues.dueDateKey,
      new UploadCheckRule(IssueField.DUE, IssueValues.dueDateKey));
    copyDateField(fields, IssueField.CREATED, this.uploadData, IssueValues.createdKey, null);
    copyDateField(fields, IssueField.UPDATED, this.uploadData, IssueValues.updatedKey, null);
    copyDateField(fields, IssueField.RESOLVED, this.uploadData, IssueValues.resolvedKey, null);
    Map customFields = changeSet.getParamsCopy();
    if (customFields != null && customFields.size() != 0)
      copyLabels(this.uploadData, customFields);
  }

  private boolean isSubtask() {
    return getService() == SoapMethod.CREATE_SUBTASK;
  }

  /**
   * Only an assertion: with assertions disabled, a non-empty legacy value is left in place and
   * simply not copied.
   */
  private void rejectLegacyField(FieldValues fields, IssueField oldKey, IssueField newKey) {
    Object value = fields.get(oldKey);
    boolean empty = value == null || value instanceof Collection && ((Collection)value).size() == 0;
    if (!empty)
      assert false : "don't use field " + oldKey + ", use " + newKey + " instead";
  }

  /**
   * An empty string counts as absent. The merger is registered only when the value is copied, so
   * fillResult never merges an absent field.
   */
  private void copyStringField(FieldValues fields, IssueField fieldKey, IssueValues uploadData, RegisteredKey localKey, boolean required, ValueMerger merger) {
    String value = (String)fields.get(fieldKey);
    if (value == null || value.length() == 0) {
      if (required)
        throw new MissingDataException(getCreationContext(), fieldKey);
      return;
    }
    uploadData.put(localKey, value);
    if (merger != null)
      this.postProcessors.add(merger);
  }

  private void copyDateField(FieldValues fields, IssueField fieldKey, IssueValues uploadData, RegisteredKey localKey, UploadCheckRule checker) {
    Date value = (Date)fields.get(fieldKey);
    // dates within the first day after the epoch are treated as unset
    if (value == null || value.getTime() < 86400000L)
      return;
    uploadData.put(localKey, value);
    if (checker != null)
      this.postProcessors.add(checker);
  }

  /**
   * Fills one CustomFieldKeys per param entry, in map iteration order; a null or empty value list
   * becomes an empty string array. Each id also registers a FieldChangeCheck.
   */
  private void copyLabels(IssueValues uploadData, Map customFields) {
    CustomFieldKeys[] data = new CustomFieldKeys[customFields.size()];
    int fieldIndex = 0;
    for(Iterator iterator = customFields.entrySet().iterator(); iterator.hasNext();) {
      CustomFieldKeys customField = new CustomFieldKeys();
      Map.Entry entry = (Map.Entry)iterator.next();
      String customFieldId = (String)entry.getKey();
      customField.put(CustomFieldKeys.customFieldIdKey, customFieldId);
      List values = (List)entry.getValue();
      String[] tokens = values == null || values.size() == 0 ? Const.EMPTY_STRINGS : (String[])values.toArray(new String[values.size()]);
      customField.put(CustomFieldKeys.customFieldValuesKey, tokens);
      data[fieldIndex++] = customField;
      this.postProcessors.add(new FieldChangeCheck(customFieldId));
    }
    uploadData.put(IssueValues.customFieldValuesKey, data);
  }

  /**
   * Turns a list of integer ids into copies of the template, each holding its id as a decimal
   * string under secondaryKey. For example, [3, 7] yields two copies holding "3" and "7". A null
   * or empty list stores nothing and registers no checker.
   */
  private void copyListField(FieldValues fields, IssueField fieldKey, IssueValues uploadData, RegisteredKey localKey, DefaultFilterSettings workTemplate) {
    List values = (List)fields.get(fieldKey);
    if (values == null)
      return;
    int count = values.size();
    if (count == 0)
      return;
    // The array's component type is the template's runtime class rather than
    // DefaultFilterSettings.
    DefaultFilterSettings[] works = (DefaultFilterSettings[])(DefaultFilterSettings[])Array.newInstance(workTemplate.getClass(), count);
    assert works.length == count;
    for(int i = 0; i < count; i++) {
      Integer value = (Integer)values.get(i);
      DefaultFilterSettings work = (DefaultFilterSettings)workTemplate.copy();
      work.put(DefaultFilterSettings.secondaryKey, String.valueOf(value));
      works[i] = work;
    }
    uploadData.put(localKey, works);
    this.postProcessors.add(new UploadChangeChecker(fieldKey, localKey));
  }

  /**
   * Stores the integer as a decimal string, so 42 becomes "42". A null value counts as absent and
   * throws only when the field is required.
   */
  private void copyIntegerField(FieldValues fields, IssueField fieldKey, IssueValues uploadData, RegisteredKey localKey, boolean required, ValueMerger resultPostProcessor) {
    Integer value = (Integer)fields.get(fieldKey);
    if (value == null) {
      if (required)
        throw new MissingDataException(getCreationContext(), fieldKey);
      return;
    }
    uploadData.put(localKey, String.valueOf(value));
    if (resultPostProcessor != null)
      this.postProcessors.add(resultPostProcessor);
  }

  /**
   * Example: missingPiece key gives the message create issue failed: no key returned.
   */
  public static TypedServiceException createFailure(String missingPiece) {
    return new TypedServiceException("create issue failed: no " + missingPiece + " returned", "Create Issue Failed", "Create Issue Failed\n\nServer did not return " + missingPiece, null);
  }

  /**
   * Allowed only when collectItems reused an earlier upload; otherwise it warns and returns. Sets
   * the token before checking the key, then reloads the issue and stores its update date as the
   * timestamp and the loaded values as the context. A missing result or update date throws
   * UploadNoResultException; an AuthException becomes a createFailure error.
   */
  public void processPreviousResult() {
    if (!isResultKnown() || !isCreated()) {
      assert false;
      Log.warn(this + " processPreviousResult must not be called");
      return;
    }
    ChangeTracker params = getCreationContext();
    String jiraKey = (String)getUploadData().get(IssueField.KEY);
    params.setToken(jiraKey);
    if (jiraKey == null || jiraKey.length() == 0)
      throw createFailure("key");
    try {
      GetIssuesTask task = new GetIssuesTask(jiraKey, this.request, new Progress(), getContext().getCondition());
      task.execute();
      IssueValues result = task.releaseContext();
      if (result == null)
        throw new UploadNoResultException(task, jiraKey, "issue");
      Date lastUpdated = (Date)result.get(IssueValues.updatedKey);
      if (lastUpdated == null)
        throw new UploadNoResultException(task, jiraKey, "update date");
      params.setTimestamp(lastUpdated);
      params.setContext(result);
    } catch (AuthException e) {
      Log.warn(e);
      throw createFailure("cannot getIssue");
    }
  }

  /**
   * Removes project, type, parent, move-to-parent and the three timestamps from the change set.
   * Then it runs every merger in registration order against uploadData, the server result and the
   * change set. A ClassCastException from one merger is logged and the rest still run. Requested
   * fields and expanded params are removed last, when set.
   */
  public void fillResult(IssueValues result) {
    IssueRequestParams changeSet = this.creationContext.getChangeSet();
    changeSet.removeValue((TypedKey)IssueField.PROJECT);
    changeSet.removeValue((TypedKey)IssueField.PROJECT_ID);
    changeSet.removeValue((TypedKey)IssueField.TYPE);
    changeSet.removeValue((TypedKey)IssueField.TYPE_ID);
    changeSet.removeValue((TypedKey)IssueField.PARENT);
    changeSet.removeValue((TypedKey)IssueField.PARENT_ID);
    changeSet.removeValue((TypedKey)IssueField.MOVE_TO_PARENT);
    changeSet.removeValue((TypedKey)IssueField.CREATED);
    changeSet.removeValue((TypedKey)IssueField.UPDATED);
    changeSet.removeValue((TypedKey)IssueField.RESOLVED);
    for(Iterator iterator = this.postProcessors.iterator(); iterator.hasNext();) {
      ValueMerger field = (ValueMerger)iterator.next();
      try {
        field.merge(this.uploadData, result, changeSet);
      } catch (ClassCastException e) {
        Log.error(this + ": " + field, e);
      }
    }
    Set requestedFields = this.requestedFields;
    if (requestedFields != null)
      changeSet.removeValues((Collection)requestedFields);
    Set expandedFields = this.expandedFields;
    if (expandedFields != null)
      changeSet.removeParams(expandedFields);
  }

  public void setRequestedFields(Set fieldSet) {
    this.requestedFields = fieldSet;
  }

  public void setExpandedFields(Set fieldSet) {
    this.expandedFields = fieldSet;
  }

  /**
   * Sends the next shouldCreate back through collectItems.
   */
  public void resetResult() {
    this.alreadyCreated = null;
  }

  /**
   * Runs collectItems only when no result is known; a reused upload is reloaded and false is
   * returned. Later calls return false with a warning when the issue is already created, and true
   * when an upload is still needed.
   */
  public boolean shouldCreate() {
    if (!isResultKnown()) {
      collectItems();
      if (isCreated()) {
        processPreviousResult();
        return false;
      }
    }
    if (isCreated()) {
      Log.warn(this + ": already created issue");
      return false;
    } else
      return true;
  }
}
