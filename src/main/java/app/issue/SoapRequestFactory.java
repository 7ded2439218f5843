/*
 * Runs SOAP calls against JIRA. Each background task is turned into a matching remote task, and
 * authentication keeps a session token in the project context. The constructor registers a
 * supplier for the SOAP mapping registry, which buildRegistry fills with mappings from remote bean
 * type names to local key classes. login clears the token, and isSessionValid treats any non-empty
 * token as a live session. authenticate runs a login task and stores the value it returns as the
 * new token.
 */
package app.issue;

import org.apache.soap.encoding.SOAPMappingRegistry;

public class SoapRequestFactory extends AuthenticatingExecutor {

  public SoapRequestFactory(ProjectContext context) {
    super(context);
    // Registers a SoapRegistryProvider under the SOAP mapping key, built with this factory.
    this.context.setSupplier(SoapFieldMapping.SOAP_MAPPING_KEY, new SoapRegistryProvider(this));
  }

  @Override
  protected AbstractRemoteTask createExecutor(BackgroundTask2 call) {
    SoapMethod method = call.getService();
    // The connection test is created before the active check, so it runs even when the context is
    // not active.
    if (method == SoapMethod.SOAP_TEST) {
      return new ProjectsTokenCheck(context, (SoapTestSession) call);
    }

    // Any other method on an inactive context gets null, meaning no executor.
    if (!context.isActive())
      return null;

    switch (method) {
      case LOAD_METADATA:
        // Each case casts the call to the request type that its method implies; a call of another
        // type throws ClassCastException.
        return new SoapMetadataLoader(context, (MetadataLoader4) call);
      case CREATE_ISSUE:
        return new SoapCreateIssueTask(context, (CreateIssueOperation) call);
      case UPDATE_ISSUE:
        return new UploadIssueTask(context, (UpdateRequest) call);
      case LOAD_ISSUE_WORKFLOW:
        return new WorkflowActionsCommand(context, (IssueWorkflowLoader) call);
      case LOAD_ISSUE_FIELDS_FOR_EDIT:
        return new FieldsForEditTask(context, (PendingFieldsLoad) call);
      case WORKFLOW_ACTION:
        return new WorkflowProgressTask(context, (WorkflowActionItem) call);
      case GET_ISSUES_SOAP:
        return new GetIssueSoapAction(context, (GetIssuesTask) call);
      case UPLOAD_ATTACHMENTS:
        return new AttachmentUploadCommand(context, (UploadAttachmentsTask) call);
      case GET_ISSUES:
        IssueFetchTask task = (IssueFetchTask) call;
        // Issue fetches get a SOAP loader only for the two SOAP feed formats; any other format
        // yields no executor here.
        FeedFormat format = task.getResult();
        if (format == FeedFormat.SOAP || format == FeedFormat.SOAP_WITH_COMMENTS)
          return new SoapIssueLoader(context, task);
        return null;
      case LOAD_WORKLOGS:
        return new WorklogsLoader(context, (LoadWorklogsCommand) call);
      case LOAD_WORKLOGS_WITH_PERMISSIONS:
        return new WorklogPermissionLoader(context, (LoadWorklogsWithPermissions) call);
      case UPLOAD_WORKLOG_CHANGE:
        return new WorklogUploader(context, (WorklogUploadChange) call);
    }

    // A method with no matching case also yields null.
    return null;
  }

  @Override
  protected void login() {
    // Clearing the token makes isSessionValid report false until authenticate stores a new one.
    SoapFieldMapping.setToken(context, null);
  }

  @Override
  protected synchronized boolean isSessionValid(AbortGuard abort) {
    String token = SoapFieldMapping.getToken(context);
    // An empty token counts as no session, the same as null.
    return token != null && token.length() > 0;
  }

  @Override
  protected synchronized void authenticate(AbortGuard abort) {
    LoginTask login = new LoginTask(context, abort);
    login.execute();
    String token = login.getEndpointUrl();
    // Login must produce a token. Assertions catch a null; with assertions off, null is stored and
    // isSessionValid keeps reporting false.
    assert token != null;
    SoapFieldMapping.setToken(context, token);
  }

  public static SOAPMappingRegistry buildRegistry() {
    // Builders given only a type name and a key class register in this namespace; the first two
    // worklog builders further down name the service namespace instead.
    SOAPMappingRegistry registry = new SOAPMappingRegistry(new QNameMappingRegistry(), "http://beans.soap.rpc.jira.atlassian.com");

    // Each addField pairs a local key with one element name of the remote bean.
    new BeanMappingBuilder("RemoteServerInfo", ServerInfoKeys.class).addField(ServerInfoKeys.baseUrl, "baseUrl")
        .addField(ServerInfoKeys.buildDate, "buildDate").addField(ServerInfoKeys.buildNumber, "buildNumber").addField(
            ServerInfoKeys.edition, "edition").addField(ServerInfoKeys.serverVersion, "version").register(registry);

    // The three scheme elements are declared through addUnusedField, with no local key.
    new BeanMappingBuilder("RemoteProject", ProjectFields.class).addField(ProjectFields.PROJECT_ID, "description")
        .addField(ProjectFields.PROJECT_KEY, "key").addField(ProjectFields.LEAD_USER, "lead").addField(
            ProjectFields.PROJECT_SITE_URL, "projectUrl").addField(ProjectFields.PROJECT_URL, "url").addUnusedField(
            "issueSecurityScheme").addUnusedField("notificationScheme").addUnusedField("permissionScheme").register(
            registry);

    new BeanMappingBuilder("RemoteScheme", SchemeFieldKeys.class).addField(SchemeFieldKeys.SCHEME_ID, "id").addField(
        SchemeFieldKeys.SCHEME_NAME, "name").addField(SchemeFieldKeys.SCHEME_TYPE, "type").addField(
        SchemeFieldKeys.SCHEME_DESCRIPTION, "description").register(registry);

    // RemoteIssueType, RemoteResolution, RemoteStatus, RemoteField and RemoteComponent have no
    // addField calls, so only their key classes are registered.
    new BeanMappingBuilder("RemoteIssueType", SubtaskFields.class).register(registry);

    // Priorities add a color element on top of the ColorField keys.
    new BeanMappingBuilder("RemotePriority", ColorField.class).addField(ColorField.color, "color").register(registry);

    new BeanMappingBuilder("RemoteResolution", ResolutionBean.class).register(registry);

    new BeanMappingBuilder("RemoteStatus", DefaultWorklogCell.class).register(registry);

    new BeanMappingBuilder("RemoteField", JiraFieldTypes.class).register(registry);

    new BeanMappingBuilder("RemoteFilter", IssueFilterKeys.class).addField(IssueFilterKeys.DEFAULT_KEY, "description")
        .addField(IssueFilterKeys.AUTHOR_FILTER, "author").addField(IssueFilterKeys.PROJECT_FILTER, "project")
        .addField(IssueFilterKeys.XML_FORMAT, "xml").register(registry);

    new BeanMappingBuilder("RemoteComponent", DefaultLinkView.class).register(registry);

    new BeanMappingBuilder("RemoteVersion", VersionFields.class).addField(VersionFields.ARCHIVED, "archived")
        .addField(VersionFields.RELEASE_DATE, "releaseDate").addField(VersionFields.RELEASED, "released").addField(
            VersionFields.SEQUENCE, "sequence").register(registry);

    new BeanMappingBuilder("RemotePermissionScheme", RemotePermissionScheme.class).register(registry);

    // Custom field values map the field id, a single key and the values element.
    new BeanMappingBuilder("RemoteCustomFieldValue", CustomFieldKeys.class).addField(
        CustomFieldKeys.customFieldIdKey, "customfieldId").addField(CustomFieldKeys.customFieldValueKey, "key")
        .addField(CustomFieldKeys.customFieldValuesKey, "values").register(registry);

    // FIELD_VALUES was created with the String[] type, matching the values element.
    new BeanMappingBuilder("RemoteFieldValue", RemoteFieldValue.class).addField(RemoteFieldValue.FIELD_ID, "id")
        .addField(RemoteFieldValue.FIELD_VALUES, "values").register(registry);

    // Each key is paired with the element of the same meaning; dates go through the converter.
    new BeanMappingBuilder("RemoteIssue", IssueValues.class).addField(IssueValues.defaultKey, "id").addField(
        IssueValues.affectsVersionsKey, "affectsVersions").addField(IssueValues.assigneeKey, "assignee").addField(
        IssueValues.attachmentNamesKey, "attachmentNames").addField(IssueValues.componentsKey, "components")
        .addField(IssueValues.createdKey, "created").addConverterKey(IssueValues.createdKey).addField(
            IssueValues.resolvedKey, "resolved").addConverterKey(IssueValues.resolvedKey).addField(
            IssueValues.customFieldValuesKey, "customFieldValues")
        .addField(IssueValues.descriptionKey, "description").addField(IssueValues.dueDateKey, "duedate")
        .addConverterKey(IssueValues.dueDateKey).addField(IssueValues.environmentField, "environment").addField(
            IssueValues.fixVersionsKey, "fixVersions").addField(IssueValues.issueKeyKey, "key").addField(
            IssueValues.priorityKey, "priority").addField(IssueValues.projectKey, "project").addField(
            IssueValues.reporterKey, "reporter").addField(IssueValues.resolutionKey, "resolution").addField(
            IssueValues.statusKey, "status").addField(IssueValues.summaryKey, "summary").addField(
            IssueValues.typeKey, "type").addField(IssueValues.updatedKey, "updated").addConverterKey(
            IssueValues.updatedKey).addField(IssueValues.votesKey, "votes").addField(IssueValues.timeTrackingKey,
            "timetracking").register(registry);

    // addField with an alias accepts either of two element names for one key: groupLevel or level,
    // created or timePerformed, and author or username.
    new BeanMappingBuilder("RemoteComment", Worklog.class).addField(Worklog.idKey, "id").addField(
        Worklog.bodyKey, "body").addField(Worklog.levelKey, "groupLevel", "level").addField(
        Worklog.roleLevelKey, "roleLevel").addField(Worklog.timePerformedDateKey, "created", "timePerformed")
        .addConverterKey(Worklog.timePerformedDateKey).addField(
        Worklog.usernameKey, "author", "username").addField(Worklog.updatedKey, "updated").addConverterKey(
        Worklog.updatedKey).addField(Worklog.updateAuthorKey, "updateAuthor").register(registry);

    // A generic id-and-name bean, mapped to DefaultFieldHandler keys.
    new BeanMappingBuilder("RemoteNamedObject", DefaultFieldHandler.class).addField(DefaultFieldHandler.ID_KEY, "id")
        .addField(DefaultFieldHandler.NAME_KEY, "name").register(registry);

    // Project configuration flags: each allowX element maps to its permission key.
    new BeanMappingBuilder("RemoteConfiguration", ProjectPermissionKeys.class).addField(
        ProjectPermissionKeys.ATTACHMENTS_ALLOWED, "allowAttachments").addField(
        ProjectPermissionKeys.ISSUE_LINKING_ALLOWED, "allowIssueLinking").addField(
        ProjectPermissionKeys.SUB_TASKS_ALLOWED, "allowSubTasks").addField(
        ProjectPermissionKeys.TIME_TRACKING_ALLOWED, "allowTimeTracking").addField(
        ProjectPermissionKeys.UNASSIGNED_ISSUES_ALLOWED, "allowUnassignedIssues").addField(
        ProjectPermissionKeys.VOTING_ALLOWED, "allowVoting").addField(ProjectPermissionKeys.WATCHING_ALLOWED,
        "allowWatching").register(registry);

    // Server time and the server's time zone id.
    new BeanMappingBuilder("RemoteTimeInfo", ServerTimeKeys.class).addField(ServerTimeKeys.SERVER_TIME_KEY,
        "serverTime").addField(ServerTimeKeys.SERVER_TIMEZONE_KEY, "timeZoneId").register(registry);

    // The same worklog fields are registered under three type names, two in the service namespace
    // and one in the default namespace. Any of these names in a response is decoded the same way.
    registerWorklog(registry, new BeanMappingBuilder("http://service.soap.rpc.jira.atlassian.com",
        "IssueServiceImpl$RemoteWorklogImpl", WorklogKeys.class));

    registerWorklog(registry, new BeanMappingBuilder("http://service.soap.rpc.jira.atlassian.com",
        "RemoteWorklogImpl", WorklogKeys.class));

    registerWorklog(registry, new BeanMappingBuilder("RemoteWorklog", WorklogKeys.class));

    // Project roles: the numeric id goes to longIdKey and the role name goes to primaryKey.
    new BeanMappingBuilder("RemoteProjectRole", ProjectRoleFields.class).addField(ProjectRoleFields.longIdKey, "id").addField(
        ProjectRoleFields.primaryKey, "name").addField(ProjectRoleFields.descriptionKey, "description").register(registry);

    return registry;
  }

  /**
   * Adds the shared worklog element mappings to the given builder and registers it. The created,
   * startDate and updated elements pass through the converter by way of addConverterKey.
   */
  private static void registerWorklog(SOAPMappingRegistry registry, BeanMappingBuilder b) {
    b.addField(WorklogKeys.WORKLOG_ID, "id").addField(WorklogKeys.WORKLOG_AUTHOR, "author").addField(
        WorklogKeys.WORKLOG_COMMENT, "comment").addField(WorklogKeys.WORKLOG_CREATED, "created").addConverterKey(
        WorklogKeys.WORKLOG_CREATED).addField(WorklogKeys.WORKLOG_GROUP_LEVEL, "groupLevel").addField(
        WorklogKeys.WORKLOG_ROLE_LEVEL_ID, "roleLevelId").addField(WorklogKeys.START_DATE, "startDate").addConverterKey(
        WorklogKeys.START_DATE).addField(WorklogKeys.TIME_SPENT, "timeSpent").addField(
        WorklogKeys.TIME_SPENT_SECONDS, "timeSpentInSeconds").addField(WorklogKeys.WORKLOG_UPDATE_AUTHOR,
        "updateAuthor").addField(WorklogKeys.WORKLOG_UPDATED, "updated").addConverterKey(WorklogKeys.WORKLOG_UPDATED)
        .register(registry);
  }
}
