/*
 * Runs remote tasks under a cookie-based login. createExecutor picks an executor for each task
 * service, and the overridden session hooks keep the HTTP client's cookies in step with a session
 * token stored in the context. authenticate logs in and stores the cookies it receives,
 * onAuthenticatedSession loads the stored token into the client, and onExecuted writes back any
 * cookie changes a task caused. The name of the cookie treated as the main auth cookie is kept in
 * the context's state storage.
 */
package app.issue;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jira.LoginOperation;
import jira.WatchVoteUpdate;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpState;

public class SessionCookieHandler extends AuthenticatingExecutor {
  /**
   * Read once when the class loads; when set, any non-empty stored token counts as a valid
   * session.
   */
  public static final boolean considerAnyCookieAsAuth;

  public SessionCookieHandler(ProjectContext context) {
    super(context);
  }

  static {
    considerAnyCookieAsAuth = SystemSettings.isEnabled("jira.http.consider.any.cookie.as.auth");
  }

  @Override
  protected AbstractRemoteTask createExecutor(BackgroundTask2 task) {
    // Unlisted services, and GET_ISSUES in any format but RSS, give null.
    switch(task.getService()) {
    case FIND_ISSUES:
      return new IssueLoader(context, (FindIssuesTask) task);
    case COUNT_ISSUES:
      return new CountIssuesTask(context, (IssueCounter) task);

    case GET_ISSUES:
      if(((IssueFetchTask) task).getResult() == FeedFormat.RSS)
        return new IssueLoader3(context, (IssueFetchTask) task);
      return null;

    case LOAD_METADATA:
      return new MetadataLoader(context, (MetadataLoader4) task);
    case GET_QUERY_URL:
      return new DescriptionWriter(context, (QueryUrlRequest) task);
    case GET_ATTACHMENTS:
      return new AttachmentTableParser(context, (AttachmentsRequest) task);
    case GET_ATTACHMENT_HTTP_LOADER:
      return new ScheduledLoader(context, (AttachmentDownloadTask) task);
    case MOVE_ISSUE:
      return new IssueMoveWorkflow(context, (MoveIssueChange) task);
    case ASSIGN_ISSUE:
      return new AssignIssueTask(context, (AssignIssueOperation) task);
    case GET_DATE_FORMATS:
      return new DateFormatLoader(context, (DateFormatsRequest) task);
    case REMOVE_LINK:
      return new LinkDeleter(context, (RemoveLinkCommand) task);
    case ADD_LINK:
      return new LinkExistingIssueTask(context, (AddLinkRequest) task);
    case CREATE_SUBTASK:
      return new SubTaskCreator(context, (CreateIssueOperation) task);
    case CHANGE_WATCH_VOTE:
      return new WatchVoteUpdate(context, (WatchVoteChange) task);
    case CREATE_ISSUE:
      return new CreateIssueTask(context, (CreateIssueOperation) task);
    case PEEK_AT_ISSUE_PAGES:
      return new IssueWatchInfoLoader(context, (UserPrefsUpdate) task);
    }
    return null;
  }

  /**
   * Only stores a null session token; no request is sent.
   */
  @Override
  protected void login() {
    JiraConstants.storeSessionToken(context, null);
  }

  /**
   * Checks in order: a missing or empty token fails; with the flag any token passes; a crowd token
   * cookie decides alone and is recorded as the main auth cookie; else a recorded main auth cookie
   * name must be in the token; else a non-expired, non-blank JSESSIONID is required.
   */
  @Override
  protected synchronized boolean isSessionValid(AbortGuard guard) {
    AuthToken token = JiraConstants.loadSessionToken(context);
    if (token == null || token.isEmpty())
      return false;

    // the server may use several cookies as auth tokens; with this flag any of them is accepted
    if(considerAnyCookieAsAuth)
      return true;

    Cookie cookie = (Cookie) token.get("studio.crowd.tokenkey");
    if (cookie != null) {
      if(!isCookieUsable(cookie))
        return false;
      storeTokenKey("studio.crowd.tokenkey");
      return true;
    }

    String name = logAuthUser();
    if (name != null)
      return token.containsKey(name);

    Cookie c = (Cookie) token.get("JSESSIONID");
    return c != null && !c.isExpired() && Util.NN(c.getValue()).trim().length() != 0;
  }

  /**
   * Expired cookies, and values that are blank or the text "null" in any case (such as " NULL "),
   * are unusable.
   */
  private static boolean isCookieUsable(Cookie cookie) {
    if(cookie.isExpired())
      return false;
    String value = Util.NN(cookie.getValue()).trim();
    if(value.length() == 0 || "null".equalsIgnoreCase(value))
      return false;
    return true;
  }

  /**
   * After login, records the crowd token cookie as the main auth cookie when it is present and
   * usable; otherwise the recorded name is left as it is.
   */
  private void syncTokenCookie(AuthToken token) {
    Cookie tokenCookie = (Cookie) token.get("studio.crowd.tokenkey");
    if(tokenCookie != null) {
      if(!isCookieUsable(tokenCookie))
        return;
      storeTokenKey("studio.crowd.tokenkey");
    }
  }

  private void storeTokenKey(String tokenName) {
    // Skips the write when the stored name already matches.
    if(Util.equals(tokenName, logAuthUser())) {
      return;
    }
    context.getStateStorage().put(ClientKeys.mainAuthCookieKey.getName(), tokenName);
  }

  /**
   * Reads the recorded main auth cookie name from state storage.
   */
  private String logAuthUser() {
    return context.getStateStorage().getSetting(ClientKeys.mainAuthCookieKey.getName());
  }

  @Override
  protected void onAuthenticatedSession(AbortGuard guard) {
    AuthToken token = JiraConstants.loadSessionToken(context);
    AuthToken effectiveToken = token;
    try {
      // If rewriting throws, the error is logged and the token as loaded is applied instead.
      effectiveToken = rewriteSecureCookiePaths(effectiveToken);
    } catch (RuntimeException e) {
      Log.error(e);
    }
    applyCookies(guard, effectiveToken);
  }

  /**
   * Works on a new AuthToken filled from the given one. For each auth cookie name, non-expired
   * cookies whose path ends in "/secure" lose that suffix: "/jira/secure" becomes "/jira" and
   * "/secure" becomes "/". A null token returns null.
   */
  private AuthToken rewriteSecureCookiePaths(AuthToken token) {
    if (token == null)
      return token;
    String secureSuffix = "/secure";
    AuthToken result = new AuthToken();
    result.addAll(token);
    for (String auth : JiraConstants.AUTH_COOKIE_NAMES) {
      List cookies = result.getAll(auth);
      if (cookies == null || cookies.isEmpty())
        continue;
      // Matching cookies are gathered first and changed only in a second pass.
      List buff = null;
      for (Object cookie1 : cookies) {
        Cookie c = (Cookie) cookie1;
        if (c.isExpired())
          continue;
        String path = c.getPath();
        if (path == null)
          continue;
        if (!path.endsWith(secureSuffix))
          continue;
        if (buff == null)
          buff = Collections15.arrayList();
        buff.add(c);
      }
      if (buff == null)
        continue;
      for (Object aBuff : buff) {
        Cookie buffCookie = (Cookie) aBuff;
        String path = buffCookie.getPath();
        if (path == null)
          continue;
        if (!path.endsWith(secureSuffix))
          continue;
        // Every entry equal to the cookie is removed both before and after the path change,
        // because the changed cookie may now equal another entry; then it is added once.
        while (result.remove(auth, buffCookie))
          ;
        String rewritten = path.substring(0, path.length() - secureSuffix.length());
        if (rewritten.length() == 0)
          rewritten = "/";
        buffCookie.setPath(rewritten);
        while (result.remove(auth, buffCookie))
          ;
        result.add(auth, buffCookie);
      }
    }
    return result;
  }

  @Override
  protected void onUnauthenticatedSession(AbortGuard guard) {
    // With no token, applyCookies clears all client cookies.
    applyCookies(guard, null);
  }

  @Override
  protected void authenticate(AbortGuard guard) {
    HttpState state = ((Output) guard.get(ClientKeys.httpKey)).getHttpClient().getState();
    // Cleared so that the token built below holds only cookies set during this login.
    state.clearCookies();
    LoginOperation loginJob = new LoginOperation(context, guard);
    loginJob.execute();
    Cookie[] httpCookies = state.getCookies();
    AuthToken token = null;
    try {
      // If conversion through a cookie list throws, the array form of toAuthToken is tried.
      token = CookieUtil.toAuthToken(CookieUtil.toCookieList(httpCookies));
    } catch (RuntimeException e) {
      Log.error(e);
      token = CookieUtil.toAuthToken(httpCookies);
    }
    assert token != null;
    // No cookies at all fails the login, but a missing JSESSIONID only logs a warning, since
    // isSessionValid can accept other auth cookies.
    if (token.isEmpty())
      throw new LoginFailedException("the server did not set session id");
    if(!token.containsKey("JSESSIONID"))
      Log.warn(new LoginFailedException("the server did not set session id"));
    JiraConstants.storeSessionToken(context, token);
    syncTokenCookie(token);
  }

  @Override
  protected void onExecuted(AbstractRemoteTask task) {
    try {
      if (task == null)
        return;
      Output output = (Output) task.getSession().get(ClientKeys.httpKey);
      if (output == null)
        return;
      Cookie[] cookies = output.getHttpClient().getState().getCookies();
      if (cookies == null || cookies.length == 0)
        return;
      // Compared with the stored token after every executed task, and stored only when different;
      // the navigator type cookie cleared below is set by MetadataLoader.getNavigatorDocument.
      AuthToken retrieved = CookieUtil.toAuthToken(CookieUtil.toCookieList(cookies));
      // the navigator type cookie is ignored when comparing sessions
      retrieved.clear("jira.issue.navigator.type");
      AuthToken orig = JiraConstants.loadSessionToken(context);
      if (cookiesChanged(orig, retrieved)) {
        Log.debug(task + ": updating cookies from " + orig + " to " + retrieved);
        JiraConstants.storeSessionToken(context, retrieved);
      }
    } catch (RuntimeException e) {
      // Cookie syncing must not fail the task, so runtime errors are only logged.
      Log.error(e);
    }
  }

  /**
   * Two nulls count as unchanged and one null as changed. Otherwise the sizes, name sets and
   * per-name list sizes must match, and each cookie in the stored list needs a
   * CookieUtil.sameCookie match in the new list.
   */
  private boolean cookiesChanged(AuthToken orig, AuthToken retrieved) {
    if (orig == null || retrieved == null)
      return orig != retrieved;
    int s1 = orig.size();
    int s2 = retrieved.size();
    if (s1 != s2)
      return true;
    if (s1 == 0)
      return false;
    Set names = orig.keySet();
    if (!names.equals(retrieved.keySet()))
      return true;
    for (Iterator iter = names.iterator(); iter.hasNext();) {
      String name = (String) iter.next();
      List list1 = orig.getAll(name);
      List list2 = retrieved.getAll(name);
      if (list1 == null && list2 == null)
        continue;
      if (list1 == null || list2 == null)
        return true;
      if (list1.size() != list2.size())
        return true;
      for (Iterator iterator = list1.iterator(); iterator.hasNext();) {
        Cookie cookie = (Cookie) iterator.next();
        boolean found = false;
        for (Iterator iterator2 = list2.iterator(); iterator2.hasNext();) {
          Cookie c2 = (Cookie) iterator2.next();
          if (CookieUtil.sameCookie(cookie, c2)) {
            found = true;
            break;
          }
        }
        if (!found)
          return true;
      }
    }
    return false;
  }

  private void applyCookies(AbortGuard guard, AuthToken token) {
    HttpState state = ((Output) guard.get(ClientKeys.httpKey)).getHttpClient().getState();
    // A null or empty token clears every cookie.
    if (token == null || token.size() == 0)
      state.clearCookies();
    else {
      String remoteHost = null;
      // The base URL host is used for a second copy of each cookie; if the URL is malformed, only
      // the original domains are used.
      String baseUrl = (String) context.get(ClientKeys.baseUrlKey);
      try {
        URL url = new URL(baseUrl);
        remoteHost = url.getHost();
      } catch (MalformedURLException e) {
        Log.warn("bad url: " + baseUrl, e);
      }
      state.clearCookies();
      for (Iterator iterator = token.iterator(); iterator.hasNext();) {
        ComponentPair pair = (ComponentPair) iterator.next();
        Cookie cookie = (Cookie) pair.getSecond();
        String domain = cookie.getDomain();
        boolean secure = isSecureCookie(cookie);
        Cookie copy = new Cookie(domain, cookie.getName(), cookie.getValue(), cookie.getPath(), cookie.getExpiryDate(), secure);
        state.addCookie(copy);
        // A cookie for ".example.com" with host "jira.example.com" is added under both domains,
        // while a case-insensitive match adds it only once.
        if (remoteHost != null && !remoteHost.equalsIgnoreCase(domain)) {
          copy = new Cookie(remoteHost, cookie.getName(), cookie.getValue(), cookie.getPath(), cookie.getExpiryDate(), secure);
          state.addCookie(copy);
        }
      }
    }
  }

  private boolean isSecureCookie(Cookie cookie) {
    // The copy is marked secure only when the cookie is secure and the SECURE_COOKIES setting is
    // enabled.
    return cookie.getSecure() && SystemSettings.isEnabled(SettingKeys.SECURE_COOKIES);
  }
}
