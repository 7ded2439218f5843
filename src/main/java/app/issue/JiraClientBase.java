package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.Collections15;
import org.almworks.util.Failure;
import org.almworks.util.Log;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Base for tasks that talk to the issue server; it records every request it opens so that one call
 * to finishRequests can release them all.
 */
public abstract class JiraClientBase extends AbstractRemoteTask implements ValueLookup {
  /**
   * Created on the first lookup and set back to null by finishRequests. Guarded by this object's
   * lock.
   */
  private List pendingRequests = null;
  private static final DecoratorUrlRewriter responseHandler = new DecoratorUrlRewriter();

  public JiraClientBase(ProjectContext projectContext, AbortGuard abortGuard, boolean batchable) {
    super(projectContext, abortGuard, batchable);
  }

  @Override
  public HttpRequest lookupScoped(String url, boolean noExec, String responseTag) {
    HttpRequest hr = lookupValue(url, noExec);
    hr.setTag(responseTag);
    return hr;
  }

  /**
   * Every request returned here is recorded and stays pending until finishRequests releases it.
   * Callers must not release it themselves.
   */
  @Override
  public synchronized HttpRequest lookupValue(String url, boolean noExec) {
    Log.debug("loading url " + url);
    Output client = getClient();
    HttpRequest hr = new HttpRequest(client, url, ConnectionDefaults.getConnectTimeout(), ConnectionDefaults.getReadTimeout());
    // Done before the request runs, so the client state is scrubbed for this url each time a url
    // is loaded.
    if (isStateTrackingEnabled())
      AuthCookieGarbler.scrubOnce(client.getHttpClient().getState(), url);
    // With noExec the defaults are not applied; callers that pass true load the request
    // themselves.
    if (!noExec) {
      hr.applyDefaults();
    }
    if (pendingRequests == null)
      pendingRequests = Collections15.arrayList();
    pendingRequests.add(hr);
    // Every recorded request gets this handler, including those made through lookupScoped.
    hr.addHandler(new SessionTimeoutRedirect(this));
    return hr;
  }

  /**
   * The cleanup step runs only when performLoad succeeds. Pending requests are released in every
   * case.
   */
  @Override
  public final void execute() {
    AuthException credsFailure = null;
    try {
      performLoad();
      performCleanup();
    } catch (Exception e) {
      // The auth failure is kept so finishRequests can attach it to the last request. Checked
      // exceptions are wrapped in Failure.
      if (e instanceof AuthException) {
        credsFailure = (AuthException) e;
        throw (AuthException) e;
      } else if (e instanceof RuntimeException)
        throw (RuntimeException) e;
      else
        throw new Failure(e);
    } finally {
      // A failure while releasing is only logged, so it cannot replace the exception already being
      // thrown.
      try {
        finishRequests(credsFailure);
      } catch (Exception e) {
        Log.error(e);
      }
    }
  }

  protected abstract void performLoad();

  /**
   * Only the last pending request carries the outcome: it fails with httpError when one is given.
   * All earlier requests are marked successful. Calling this with nothing pending does nothing.
   */
  protected synchronized void finishRequests(AuthException httpError) {
    if (pendingRequests == null)
      return;
    int cnt = pendingRequests.size();
    for (int i = 0; i < cnt; i++) {
      HttpRequest value = (HttpRequest) pendingRequests.get(i);
      if (i + 1 == cnt) {
        value.setSuccess(httpError == null);
        value.setError(httpError);
      } else
        value.setSuccess(true);
      value.release();
    }
    pendingRequests.clear();
    // Reset to null so the next lookup starts a fresh list.
    pendingRequests = null;
  }

  protected abstract void performCleanup();

  public String getDashboardUrl() {
    return getBaseUrl() + "/secure/Dashboard.jspa";
  }

  protected String getIssueNavigatorUrl() {
    return getBaseUrl() + "/secure/IssueNavigator.jspa";
  }

  /**
   * When the key is not found on a server at 3.7 or later, tries the key the issue may have moved
   * to. If no new key is found, the original FilterException is rethrown.
   */
  protected IssueBuilder getIssue(String issueKey, String tag) throws FilterException {
    try {
      return fetchIssue(issueKey, tag);
    } catch (FilterException e) {
      // When the version is unknown this asks the server for it and assumes true if it still
      // cannot tell.
      if (isVersionAtLeast("3.7", true, true)) {
        String newKey = checkMovedKey(issueKey, tag);
        if (newKey != null)
          return fetchIssue(newKey, tag);
      }
      throw e;
    }
  }

  /**
   * Returns the key captured by UriCaptureFilter while loading the issue url, or null. An auth
   * failure is logged and also gives null.
   */
  private String checkMovedKey(String issueKey, String tag) {
    String url = SyncUtil.issueUrlFor(getBaseUrl(), issueKey);
    HttpRequest hr = lookupScoped(url, true, "checkMoved" + (tag == null ? "" : "." + tag));
    // One-element array so the handler can write the result back into this method.
    final String[] keys = new String[] {null};
    hr.addHandler(new UriCaptureFilter(this, keys));
    try {
      hr.execute();
    } catch (AuthException e) {
      Log.debug("cannot check if key moved", e);
    }
    return keys[0];
  }

  /**
   * A missing issue is reported as FilterException, whether it comes back as HTTP 404, as a "does
   * not exist" page, or as a feed with no items.
   */
  private IssueBuilder fetchIssue(String key, String tag) throws FilterException {
    String subUrl = JiraConstants.browseRssUrl(key);
    String url = getBaseUrl() + subUrl;
    HttpRequest hr = lookupScoped(url, true, tag);
    try {
      hr.addHandler(responseHandler);
      Document document;
      try {
        hr.execute();
        try {
          document = hr.getXmlDocument();
          if (HtmlErrorParser.isNotExistPage(document))
            throw new FilterException();
        } catch (IssueParseException e) {
          Document responseBody = hr.getHtmlDocument();
          if (HtmlErrorParser.isNotExistPage(responseBody))
            throw new FilterException();
          if (HtmlErrorParser.isLoginRequired(responseBody.getRootElement()))
            throw new CredentialsRequiredException();
          if (HtmlErrorParser.isAccessDenied(responseBody.getRootElement())) {
            throw new AccessDeniedError("Issue", null);
          }
          throw e;
        }
      } catch (HttpStatusException e) {
        if (e.getStatusCode() == 404)
          throw new FilterException();
        else
          throw e;
      }
      Iterator i = IssueXmlReader.getItems(document, url);
      // Seen as an empty feed; the body is logged for diagnosis.
      if(!i.hasNext()) {
        String str = XmlHelper.toDebugString(document.getRootElement());
        Log.warn("no such issue (probably a jira bug):\n" + str + "\n");
        throw new FilterException();
      }
      Element issueElm = (Element) i.next();
      return IssueXmlReader.parseItem(issueElm, url, getBaseUrl());
    } finally {
      // Releases every pending request as successful, even when this method throws.
      finishRequests(null);
    }
  }

  /**
   * The raw value must be an Integer id. It is marked as used only when it was written. A missing
   * value fails the upload when required; otherwise the field is just marked on the form as
   * required.
   */
  protected static void copyField(HtmlForm form, String field, IssueField attrib, IssueRequestParams values,
                                  Collection usedIds, boolean required)
  {
    Integer id = (Integer) values.getRawValue(attrib);
    if(id != null) {
      form.getSelectField(field).validateInt(id);
      usedIds.add(attrib);
    } else {
      if(required)
        throw UploadNotPossibleError.create(Collections.singletonList("no data for field " + field));
      else
        form.requireField(field);
    }
  }

  protected Pair fillCreateForm(HtmlForm form, IssueRequestParams values, Collection preloaded,
                                Collection force, IssueRequestParams tempValues)
  {
    form.writeValueTo("summary", values, IssueField.SUMMARY, FieldKind.INPUT, null, preloaded);
    // "-1" is the value sent for these select fields.
    form.writeValueTo("priority", values, IssueField.PRIORITY_ID, FieldKind.SELECT, "-1", preloaded);
    form.writeValueTo("security", values, IssueField.SECURITY_ID, FieldKind.SELECT, "-1", preloaded);
    form.writeValueTo("resolution", values, IssueField.RESOLUTION_ID, FieldKind.SELECT, "-1", preloaded);
    form.writeValueTo("environment", values, IssueField.ENVIRONMENT, FieldKind.TEXTAREA, null, preloaded);
    // Time tracking and due date are written only when a value is set, and are formatted by their
    // converters.
    form.writeValueIfSet("timetracking", values, IssueField.ESTIMATE_SECONDS_ALIAS, FieldKind.INPUT, null,
      new MinutesFormatter(this), preloaded);
    form.writeValueTo("description", values, IssueField.DESCRIPTION, FieldKind.TEXTAREA, null, preloaded);
    form.writeValueTo("reporter", values, IssueField.REPORTER_USER, null, "", preloaded);
    form.writeValueTo("assignee", values, IssueField.ASSIGNEE_USER, null, "-1", preloaded);

    form.writeValueIfSet("duedate", values, IssueField.DUE, FieldKind.INPUT, null, newDueDateHandler(), preloaded);
    form.writeListValue("components", values, IssueField.LIST_COMPONENT_IDS, preloaded);
    form.writeListValue("versions", values, IssueField.LIST_VERSION_IDS, preloaded);
    form.writeListValue("fixVersions", values, IssueField.LIST_FIXED_VERSION_IDS, preloaded);

    return form.collectCustomFields(values, force, tempValues);
  }

  private FieldSetSource newDueDateHandler() {
    return new DateFormatConverter(this);
  }

  protected void loadUpdateDate(String key, ChangeTracker tracker) {
    IssueBuilder issueXml;
    try {
      issueXml = getIssue(key, "createIssue_H4");
    } catch (FilterException e) {
      // A missing issue here means the server's behaviour is not understood, so it is raised as a
      // compatibility error.
      throw new CompatibilityException("cannot load issue " + key);
    }
    Date updateStamp = (Date) issueXml.getValue(IssueField.UPDATED);
    // A null date is still passed to the tracker; it only logs a warning.
    if(updateStamp == null)
      Log.warn("issue " + key + " doesn't have update date");
    tracker.setTimestamp(updateStamp);
  }

  protected HtmlForm createIssueForm(Document createIssuePage, String basis) {
    HtmlForm form = HtmlForm.findByAction(createIssuePage, "CreateIssue.jspa", true);
    if(form == null) {
      Element root = createIssuePage.getRootElement();
      // Access denied is checked before login required. Only when neither applies is the page
      // taken as incompatible.
      HtmlErrorParser.throwIfAccessDenied(root, basis, "cannot understand create issue page");
      HtmlErrorParser.throwIfLoginRequired(root);
      throw new JiraCompatibilityException("no create issue form");
    }
    return form;
  }

  public boolean isVersionMatching(String versionPrefix, boolean defaultValue, boolean requestIfNecessary) {
    try {
      JiraVersion serverVer = getServerVersion(requestIfNecessary);
      if(serverVer == null)
        return defaultValue;
      return serverVer.matchesPrefix(versionPrefix, defaultValue);
    } catch (AuthException e) {
      Log.debug("cannot check version", e);
      return defaultValue;
    }
  }

  /**
   * Auth failures and unparseable versions on either side give defaultValue.
   */
  protected boolean isVersionAtLeast(String minimum, boolean defaultValue, boolean requestIfNecessary) {
    try {
      JiraVersion serverVer = getServerVersion(requestIfNecessary);
      if(serverVer == null)
        return defaultValue;
      return serverVer.isAtLeast(minimum, defaultValue);
    } catch (AuthException e) {
      Log.debug("cannot check version", e);
      return defaultValue;
    }
  }

  /**
   * The parsed version is cached in settings. Once the page is found to have no version info, the
   * unparseable flag stops any further fetches. If the info is found but cannot be turned into a
   * version, neither key is written, so the next call fetches again.
   */
  private JiraVersion getServerVersion(boolean requestIfNecessary) {
    RemoteSettings settings = getSettings();
    JiraVersion ver = (JiraVersion) settings.get(ClientKeys.serverVersionInfoKey);
    if(ver == null && requestIfNecessary) {
      Boolean unparsPresent = (Boolean) settings.get(ClientKeys.serverVersionInfoUnparseableKey);
      if(unparsPresent != null && unparsPresent)
        return null;
      ProjectGroup verInfo = detectServerInfo(null);
      if(verInfo != null) {
        ver = JiraVersion.fromServerInfo(verInfo);
        if(ver != null) {
          settings.put(ClientKeys.serverVersionInfoKey, ver);
          settings.put(ClientKeys.serverVersionInfoUnparseableKey, false);
        }
      } else
        settings.put(ClientKeys.serverVersionInfoUnparseableKey, true);
    }
    return ver;
  }

  /**
   * Detects the server version from the "Powered by" footer of the given page, fetching the
   * browse projects page when no page is given. The footer looks like
   * <pre><em>...Powered by <a href="http://www.atlassian.com/software/jira/">JIRA</a></em> ...(2.3.2)</pre>
   */
  protected ProjectGroup detectServerInfo(Document loadedPage) {
    String baseUrl = getBaseUrl();
    if(loadedPage == null)
      loadedPage = fetchBrowseProjectsPage();
    if(loadedPage == null)
      return null;
    Element docRoot = loadedPage.getRootElement();
    String fullMsg = findPoweredByMessage(docRoot);
    String versionMsg = null;
    if(fullMsg == null) {
      // Fallback for pages without the span: stops at the first link whose parent text starts with
      // "Powered by". Among footers seen up to that point, the last one that looks like v4 is
      // kept.
      for(Iterator ii = XmlHelper.descendants(docRoot, "a"); ii.hasNext() && fullMsg == null;) {
        Element e = (Element) ii.next();
        String href = XmlHelper.getAttribute(e, "href", "", false).trim();
        if(href.startsWith("http://www.atlassian.com")) {
          String msg = XmlHelper.getText(e.getParentElement());
          if(msg.startsWith("Powered by"))
            fullMsg = msg;
          if(msg.contains("Atlassian JIRA") && msg.contains("(v4"))
            versionMsg = msg;
        }
      }
    }
    ProjectGroup serverVersion = null;
    if(fullMsg != null) {
      // Groups 1 to 3 are edition, version and build number.
      Matcher m = MetadataLoader.EDITION_VERSION_PATTERN.matcher(fullMsg);
      if(m.matches()) {
        FieldValues attrs = new FieldValues();
        attrs.put(ServerInfoKeys.baseUrl, baseUrl);
        attrs.put(ServerInfoKeys.edition, m.group(1));
        attrs.put(ServerInfoKeys.serverVersion, m.group(2));
        attrs.put(ServerInfoKeys.buildNumber, m.group(3));
        serverVersion = new ProjectGroup(ServerDataType.SERVER_INFO);
        serverVersion.addEntry(attrs);
      }
    }
    if(serverVersion == null && versionMsg != null) {
      // The text from after "(" up to ")" is kept, so "(v4.0.1)" gives "v4.0.1". When no ")"
      // follows, nothing is stored.
      int i = versionMsg.indexOf("(v4");
      if(i >= 0) {
        int fin = versionMsg.indexOf(')', i);
        if(fin > i + 1) {
          FieldValues attrs = new FieldValues();
          attrs.put(ServerInfoKeys.baseUrl, baseUrl);
          attrs.put(ServerInfoKeys.serverVersion, new String(versionMsg.substring(i + 1, fin)));
          serverVersion = new ProjectGroup(ServerDataType.SERVER_INFO);
          serverVersion.addEntry(attrs);
        }
      }
    }
    return serverVersion;
  }

  private String findPoweredByMessage(Element docRoot) {
    Element poweredBy = XmlHelper.findElement(docRoot, "span", "class", "poweredbymessage");
    if(poweredBy == null)
      return null;
    return XmlHelper.getText(poweredBy);
  }

  private String findAtlassianFooter(Element docRoot) {
    String fullMsg = null;
    for(Iterator ii = XmlHelper.descendants(docRoot, "a"); ii.hasNext() && fullMsg == null;) {
      Element e = (Element) ii.next();
      String href = XmlHelper.getAttribute(e, "href", "", false).trim();
      if(href.startsWith("http://www.atlassian.com")) {
        String msg = XmlHelper.getText(e.getParentElement());
        if(msg.startsWith("Powered by"))
          fullMsg = msg;
      }
    }
    return fullMsg;
  }

  protected Document fetchBrowseProjectsPage() {
    // Loaded at once, with defaults not applied.
    HttpRequest hr = lookupValue(getBaseUrl() + "/secure/BrowseProjects.jspa", true);
    return hr.execute().getHtmlDocument();
  }

  // when true, each loaded url is passed to AuthCookieGarbler together with the client state
  protected boolean isStateTrackingEnabled() {
    return true;
  }

  /**
   * Matches urls ending in /browse/KEY?rc=1; group 1 is the key.
   */
  static final Pattern issueBrowsePattern = Pattern.compile("/browse/(" + ProjectKeys.KEY_PATTERN + ")\\?rc\\=1$");

  /**
   * Relative actions are resolved against the request's URI. Gives null when there is no action,
   * the action is invalid, or a relative action has no base to resolve against.
   */
  protected static String resolveActionUrl(HtmlForm form, HttpRequest hr) {
    String action = XmlHelper.getAttribute(form.getElement(), "action", null, true);
    String url = null;
    if(action != null) {
      URI actionUri;
      try {
        actionUri = new URI(action, false);
        URI actionUrl = null;
        if(actionUri.isAbsoluteURI()) {
          actionUrl = actionUri;
        } else {
          URI baseUri = hr.getUri();
          if(baseUri != null) {
            actionUrl = new URI(baseUri, actionUri);
          }
        }
        if(actionUrl != null)
          url = actionUrl.getEscapedURI();
      } catch (URIException e) {
        Log.warn("invalid action", e);
      }
    }
    return url;
  }

}
