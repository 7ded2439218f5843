/*
 * Loads server metadata for a project context in stages and serves the scraped web pages that the
 * stage loaders read. performCleanup walks the data kinds in a fixed order, running a stage only
 * when metaSource.isLoaded reports that kind and moving the progress value forward. The stage
 * helpers receive this object and call back into its document getters and its store, progress and
 * mark methods, which forward to metaSource. Fetched pages and the create-issue form are cached in
 * fields, and navigator pages are cached per project and issue type behind soft references.
 */
package app.issue;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Document;

class MetadataLoader extends JiraClientBase implements DocumentSource {
  /**
   * Case-insensitive, multi-line match that captures three groups from a parenthesised banner: the
   * text before "Edition", the version text up to a hyphen, and the digits after "#".
   */
  static final Pattern EDITION_VERSION_PATTERN = Pattern.compile(".*\\(([^\\)]+[^\\s])\\s+Edition,\\s*Version:\\s*([^\\s][^\\-]+)\\-[\\w\\-\\.\\:]*#(\\d+)\\).*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private final MetadataLoader4 metaSource;
  /**
   * Keys are (projectId, issueTypeId) pairs and values are SoftReferences, so cached pages can be
   * dropped under memory pressure and are then fetched again.
   */
  private final Map navigatorCache = Collections15.hashMap();
  private Document projectsDocument;
  private Document serverInfoDocument;
  private Document sampleCommentDocument;
  /**
   * Parsed create-issue form, fetched once and shared by every openCreateIssueSession call.
   */
  private HtmlForm createIssueSession;

  public MetadataLoader(ProjectContext context, MetadataLoader4 metaSource) {
    super(context, metaSource.getContext(), false);
    this.metaSource = metaSource;
  }

  @Override
  public boolean isBatchable() {
    Set kinds = metaSource.getLoadedKinds();
    // Not batchable when nothing was requested or the only requested kind is SERVER_INFO; any
    // other set, such as {SERVER_INFO, PROJECTS}, is batchable.
    if(kinds.isEmpty() || kinds.size() == 1 && kinds.iterator().next() == ServerDataType.SERVER_INFO) return false;
    return true;
  }

  @Override
  protected void performLoad() {
    // Resets the cached pages and navigator entries so the next run fetches them again.
    projectsDocument = null;
    serverInfoDocument = null;
    navigatorCache.clear();
  }

  @Override
  protected void performCleanup() {
    // Each stage runs only when metaSource.isLoaded reports its kind; progress values rise from
    // 0.01 to 0.96 in the order shown.
    if(metaSource.isLoaded(ServerDataType.SERVER_INFO, false)) {
      metaSource.setProgress(0.01F, "Loading server info");
      loadServerInfo();
    }
    if(metaSource.isLoaded(ServerDataType.ISSUE_TYPES, true)) {
      metaSource.setProgress(0.02F, "Loading issue types");
      loadIssueTypes();
    }
    loadWithProgress(ServerDataType.PRIORITIES, "priority", 0.05F, "Loading priorities");
    loadWithProgress(ServerDataType.RESOLUTIONS, "resolution", 0.08F, "Loading resolutions");
    loadWithProgress(ServerDataType.STATUSES, "status", 0.11F, "Loading statuses");
    if(metaSource.isLoaded(ServerDataType.PROJECTS, true)) {
      metaSource.setProgress(0.15F, "Loading projects");
      loadProjects();
    }
    // Read after the projects stage and shared by the later stages; components, versions, security
    // levels and labels are skipped when the project list is null, while custom fields receive it
    // as is.
    List projectItems = metaSource.getProjectItems();
    List issueTypes = metaSource.getIssueTypes();
    if(metaSource.isLoaded(ServerDataType.CUSTOM_FIELDS, true)) {
      metaSource.setProgress(0.18F, "Loading custom fields");
      // The custom field loader gets 0.18 as its start and 0.8 as its spread; the next stage sets
      // progress to 0.80.
      loadCustomFields(projectItems, issueTypes, 0.18F, 0.8F);
    }
    if(metaSource.isLoaded(ServerDataType.GROUPS_AND_PROJECT_ROLES, true)) {
      metaSource.setProgress(0.80F, "Loading groups and project roles");
      newDueDateHandler();
    }
    if(metaSource.isLoaded(ServerDataType.COMPONENTS, false)) {
      metaSource.setProgress(0.90F, "Loading components");
      if(projectItems != null)
        loadComponents(projectItems);
    }
    if(metaSource.isLoaded(ServerDataType.VERSIONS, false)) {
      metaSource.setProgress(0.92F, "Loading versions");
      if(projectItems != null)
        loadVersions(projectItems);
    }
    if(metaSource.isLoaded(ServerDataType.SECURITY_LEVELS, true)) {
      metaSource.setProgress(0.94F, "Loading security levels");
      if(projectItems != null)
        loadSecurityLevels(projectItems, issueTypes);
    }
    if(metaSource.isLoaded(ServerDataType.LABELS, true)) {
      metaSource.setProgress(0.96F, "Loading labels");
      if(projectItems != null)
        loadLabels(projectItems);
    }
  }

  private void newDueDateHandler() {
    ProjectRoleSoapLoader.addProjectRoles(this);
  }

  private void loadIssueTypes() {
    IssueTypeLoader.loadIssueTypes(this);
  }

  private void loadServerInfo() {
    try {
      // The browse-projects page is kept here, and getBrowseProjectsDocument returns it when no
      // projects page was fetched, so one request can serve both stages.
      if(serverInfoDocument == null)
        serverInfoDocument = fetchBrowseProjectsPage();
      ProjectGroup serverInfo = detectServerInfo(serverInfoDocument);
      if(serverInfo != null)
        metaSource.storeResult(serverInfo);
    } catch (IssueParseException e) {
      // A parse failure only logs a warning; the remaining stages still run.
      Log.warn("cannot get server info");
    }
  }

  private void loadWithProgress(ServerDataType kind, String param, float startingWith, String message) {
    if(metaSource.isLoaded(kind, false)) {
      metaSource.setProgress(startingWith, message);
      // param is the name SelectOptionLoader receives for this kind, for example "priority" for
      // PRIORITIES.
      SelectOptionLoader.loadOptions(this, kind, param);
    }
  }

  private void loadCustomFields(List projectItems, List issueTypes, float startingWith, float spread) {
    CustomFieldLoader.load(this, projectItems, issueTypes, startingWith, spread);
  }

  private void loadProjects() {
    ProjectScraper.loadProjects(this);
  }

  private void loadComponents(List projectIds) {
    ProjectFieldLoader.importComponents(this, projectIds);
  }

  private void loadVersions(List projectItems) {
    ProjectFieldLoader.importVersions(this, projectItems);
  }

  private void loadLabels(List projectItems) {
    LabelsDetector.detectLabels(this, projectItems);
  }

  private void loadSecurityLevels(List projectItems, List issueTypes) {
    SecurityLevelLoader.loadSecurityLevels(this, projectItems, issueTypes);
  }

  @Override
  public HtmlForm openCreateIssueSession(String projectId, List issueTypeIds) {
    HtmlForm form = getCreateIssueSession();
    // Each project gets its own parameter set name, for example "loadmeta_cp_10".
    String paramSetName = "loadmeta_cp_" + projectId;
    HtmlForm f = form.withAction(paramSetName);
    f.getSelectField("pid").setValue(projectId);
    OptionValidator field = f.getSelectField("issuetype");
    // The type is the first ID allowed in this project from issueTypeIds, or else the form's
    // current issuetype value parsed with -1 as default; the select is set only for a non-negative
    // ID, so an unparsable value leaves it untouched.
    Integer issueTypeId = findIssueTypeId(issueTypeIds, projectId);
    if(issueTypeId == null)
      issueTypeId = Util.toInt(f.getField("issuetype"), -1);
    if(issueTypeId != null && issueTypeId.intValue() >= 0)
      field.validateInt(issueTypeId);
    WebIssueLoader wil = new WebIssueLoader(this);
    wil.setRelativeUrl("/secure/CreateIssue!default.jspa");
    // Submits the form from the create issue page and follows it to CreateIssueDetails.jspa.
    return f.followForm(wil, false, paramSetName, "CreateIssueDetails.jspa", true);
  }

  /**
   * Returns the first usable type ID in list order, or null. Entries with a missing or negative ID
   * are skipped, and an entry without ONLY_IN_PROJECTS_KEY fits every project: types {id 3, only
   * [10]} and {id 5} give 5 for project "20" and 3 for "10". A project ID that doesn't parse to a
   * non-negative int gives null.
   */
  private Integer findIssueTypeId(List issueTypeIds, String projectId) {
    if(projectId == null || issueTypeIds == null)
      return null;
    int pid = Util.toInt(projectId, -1);
    if(pid < 0)
      return null;
    for (Iterator iterator = issueTypeIds.iterator(); iterator.hasNext();) {
      FieldValues values = (FieldValues)iterator.next();
      int typeId = Util.toInt((String)values.get(SubtaskFields.ID), -1);
      if(typeId < 0)
        continue;
      List pids = (List)values.get(SubtaskFields.ONLY_IN_PROJECTS_KEY);
      if(pids != null && !pids.contains(pid))
        continue;
      return typeId;
    }
    return null;
  }

  @Override
  public Document getNavigatorDocument(Integer projectId, Integer issueTypeId) {
    // A missing entry and a cleared SoftReference both lead to a fresh fetch.
    ComponentPair key = ComponentPair.of(projectId, issueTypeId);
    SoftReference ref = (SoftReference)navigatorCache.get(key);
    Document doc = ref == null ? null : (Document)ref.get();
    if(doc == null) {
      StringBuilder url = new StringBuilder(getIssueNavigatorUrl());
      // The request scope name grows with the filters: project 10 and type 3 give
      // "loadmeta_p10_t3", and with neither it stays "loadmeta".
      StringBuilder forName = new StringBuilder("loadmeta");
      CookieUtil.appendParam(url, "mode", "show");
      CookieUtil.appendParam(url, "createNew", "true");
      CookieUtil.appendParam(url, "decorator", "none");
      CookieUtil.appendParam(url, "navType", "simple");
      if(projectId != null) {
        CookieUtil.appendParam(url, "pid", projectId.toString());
        forName.append("_p").append(projectId);
      }
      if(issueTypeId != null) {
        CookieUtil.appendParam(url, "type", issueTypeId.toString());
        forName.append("_t").append(issueTypeId);
      }
      // refreshFilter and reset are sent only when a project or type filter is present.
      if(projectId != null || issueTypeId != null) {
        CookieUtil.appendParam(url, "refreshFilter", "true");
        CookieUtil.appendParam(url, "reset", "update");
      }
      // Forces the simple navigator view before the request; SessionCookieHandler.onExecuted drops
      // this cookie when comparing sessions.
      setCookie("jira.issue.navigator.type", "SIMPLE");
      HttpRequest hr = lookupScoped(url.toString(), true, forName.toString());
      try {
        doc = hr.execute().getDocument();
      } catch (PageParseException e) {
        Log.warn("ignoring", e);
        // On a parse failure null is returned and nothing is cached, so a later call tries again.
        return null;
      } catch (IssueParseException e) {
        Log.warn("ignoring", e);
        return null;
      } finally {
        // Runs whether the request succeeds or fails.
        finishRequests((AuthException) null);
      }
      navigatorCache.put(key, new SoftReference(doc));
      return doc;
    } else
      return doc;
  }

  @Override
  public Document getSampleAddCommentDocument() {
    try {
      // Cached after the first success; failures return null without caching.
      Document d = sampleCommentDocument;
      if(d != null)
        return d;
      StringBuilder b = new StringBuilder();
      RssQueryBuilder.appendRssView(b, 1);
      b.insert(0, getIssueNavigatorUrl());
      HttpRequest r = lookupScoped(b.toString(), true, "sampleAddComment.issues");
      String text = r.execute().getText();
      // Takes the first key element in the RSS text: group 1 is the numeric issue id and group 2
      // the key, such as "ABC-12".
      Matcher m = Pattern.compile("<key id=\"(\\d+)\">([a-zA-Z0-9]+\\-\\d+)</key>").matcher(text);
      if(!m.find()) {
        Log.warn("cannot find key in sample issue");
        return null;
      }
      String id = m.group(1);
      String key = m.group(2);
      String url = SyncUtil.issueUrlFor(getBaseUrl(), key);
      HttpRequest issueRequest = lookupScoped(url + "?decorator=none", true, "sampleAddComment.issue");
      // The issue page is requested before the add-comment form, and its response isn't read.
      issueRequest.execute();
      url = getBaseUrl() + "/secure/AddComment!default.jspa?id=" + id + "&decorator=none";
      r = lookupScoped(url, true, "sampleAddComment");
      r.execute();
      sampleCommentDocument = r.getDocument();
      return sampleCommentDocument;
    } catch (IssueParseException e) {
      Log.debug("cannot load sample add comment page");
      return null;
    } catch (AuthException e) {
      Log.debug("cannot load sample add comment page", e);
      return null;
    }
  }

  @Override
  public Document getBrowseProjectsDocument() {
    if(projectsDocument == null) {
      // serverInfoDocument is returned without being stored in projectsDocument.
      if(serverInfoDocument != null)
        return serverInfoDocument;
      HttpRequest r = lookupValue(getBaseUrl() + "/secure/BrowseProjects.jspa?decorator=none", true);
      projectsDocument = r.execute().getDocument();
    }
    return projectsDocument;
  }

  private HtmlForm getCreateIssueSession() {
    if(createIssueSession == null) {
      // Fetched once per loader and reused; openCreateIssueSession derives per-project forms from
      // it.
      HttpRequest r = lookupScoped(getBaseUrl() + "/secure/CreateIssue!default.jspa", true, "loadmeta_submit");
      Document d = r.execute().getDocument();
      createIssueSession = createIssueForm(d, "loadmeta_submit");
    }
    return createIssueSession;
  }

  @Override
  public void setServerInfo(ProjectGroup info) {
    metaSource.storeResult(info);
  }

  @Override
  public void markLoaded(ServerDataType serverdatatype) {
    metaSource.markLoaded(serverdatatype);
  }

  @Override
  public FieldValues[] getFieldsFor(Object listDescriptor) {
    // A null result from metaSource passes through as null; otherwise it must be a FieldValues
    // array.
    return (FieldValues[])Util.castNullable(app.issue.FieldValues[].class, metaSource.getFieldsFor(listDescriptor));
  }

  @Override
  public void setProgress(float value, String description) {
    metaSource.setProgress(value, description);
  }

  @Override
  public void reportCollection(Collection list) {
    // Collections reported by stage helpers are handed to metaSource.loadProjects.
    metaSource.loadProjects(list);
  }
}
