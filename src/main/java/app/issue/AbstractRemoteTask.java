/*
 * Base class for one remote operation against an issue server, run through the abstract execute
 * method. It reads its settings from two holders. The project context supplies the base URL, date
 * formats, credentials and stored settings, and the abort-guard session supplies the HTTP client.
 * The helpers below read from these holders only. setCookie and timeUntil work on the client's
 * HTTP state and expiration time.
 */
package app.issue;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

import org.almworks.util.Log;
import org.almworks.util.Util;
import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpState;

public abstract class AbstractRemoteTask {
  private final ProjectContext context;
  private final AbortGuard session;
  /**
   * Only stored and reported by isPersistent; no other code in this class reads it.
   */
  private final boolean persistent;

  public AbstractRemoteTask(ProjectContext context, AbortGuard session, boolean persistent) {
    // Every accessor dereferences the context, so it must be non-null; the session is stored
    // without a check.
    assert context != null;
    this.context = context;
    this.session = session;
    this.persistent = persistent;
  }

  public ProjectContext getContext() {
    return context;
  }

  public AbortGuard getSession() {
    return session;
  }

  public void reset() {
    // Reset only runs the session's check; subclasses that override it keep or replace this
    // behaviour.
    getSession().check();
  }

  public abstract void execute();

  public String getBaseUrl() {
    return (String) getContext().get(ClientKeys.baseUrlKey);
  }

  /**
   * The HTTP client comes from the session, not the context, so tasks that share a context can
   * still use different clients.
   */
  public final Output getClient() {
    return (Output) getSession().get(ClientKeys.httpKey);
  }

  public final RemoteSettings getSettings() {
    return getContext().getStateStorage();
  }

  /**
   * Lookup order is the configured format, then the context's default format, then the platform
   * default date format, which is reached only after a failed assertion.
   */
  protected DateFormat getDateFormat() {
    ProjectContext context = getContext();
    DateFormat dateFormat = (DateFormat) context.get(ClientKeys.dateFormatKey);
    if (dateFormat == null) {
      dateFormat = (DateFormat) context.get(ClientKeys.defaultDateFormatKey);
      if (dateFormat == null) {
        assert false : context;
        dateFormat = DateFormat.getDateInstance();
      }
    }
    return dateFormat;
  }

  public final boolean isPersistent() {
    return persistent;
  }

  protected final String getPreferredUrl() {
    Credentials auth = (Credentials) getContext().get(ClientKeys.authKey);
    // Anonymous or missing credentials yield null; otherwise the credentials' user name is
    // returned.
    return auth == null || auth.isAnonymous() ? null : auth.getUserName();
  }

  /**
   * With expiration 0 the threshold is returned unchanged; otherwise the time left is truncated to
   * whole seconds, e.g. 12,345 ms left gives 12,000 and 1,500 ms overdue gives -1,000.
   */
  protected long timeUntil(long threshold) {
    long expires = getClient().getExpirationTime();
    return expires == 0 ? threshold : (expires - System.currentTimeMillis()) / 1000 * 1000;
  }

  /**
   * Does nothing when a cookie with this name already holds this value; otherwise it drops every
   * cookie of that name and adds one for the base URL's host.
   */
  protected void setCookie(String cookieName, String cookieValue) {
    Output client = getClient();
    HttpState state = client.getHttpClient().getState();
    String baseUrl = (String) getContext().get(ClientKeys.baseUrlKey);
    try {
      // The host is parsed before any cookie is touched, so a malformed base URL leaves the state
      // unchanged and only logs a warning.
      String hostName = new URL(baseUrl).getHost();
      Cookie cookie = CookieUtil.findCookie(state, cookieName);
      if (cookie != null) {
        if (Util.equals(cookieValue, cookie.getValue())) {
          return;
        }
        // remove old cookie
        CookieUtil.removeCookies(state, new String[] { cookieName });
      }
      Cookie newCookie = new Cookie(hostName, cookieName, cookieValue,
        "/", new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000), false);
      state.addCookie(newCookie);
    } catch (MalformedURLException e) {
      Log.warn("bad url: " + baseUrl, e);
    }
  }

  /**
   * Tasks are not batchable unless a subclass overrides this.
   */
  public boolean isBatchable() {
    return false;
  }
}
