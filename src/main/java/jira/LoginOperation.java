/*
 * Logs a user in to a Jira server and records the resulting JSESSIONID cookie. performCleanup
 * calls getSession().check(), takes non-anonymous credentials from the context and tries the
 * gadget REST login. If that returns false, it fetches the login page, builds form fields from the
 * detected form or a default set, posts them and inspects the returned page for failure. The form
 * action found while fetching is kept in loginUrl for the post, so fetchIssue runs before
 * postLogin. performLoad clears the session id, and getSessionId is meant only for after a
 * successful login.
 */
package jira;

import app.issue.*;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.apache.commons.httpclient.Cookie;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class LoginOperation extends JiraClientBase {

  public static final String restLoginPath = "/rest/gadget/1.0/login";

  private static final String USERNAME_PARAM = "os_username";
  private static final String PASSWORD_PARAM = "os_password";
  private static final String COOKIE_PARAM = "os_cookie";

  private static final String TRUE_VALUE = "true";
  private static final String DESTINATION_PARAM = "os_destination";
  private static final String SECURE_PATH = "/secure/";
  private static final String VIEW_PREFERENCES_PATH = SECURE_PATH + "ViewUserPreferences.jspa";

  /**
   * Set only by storeSessionId and cleared by performLoad.
   */
  private String sessionId = null;
  /**
   * Form action resolved from the login page; postLogin uses /login.jsp while it is null.
   */
  private String loginUrl;

  public LoginOperation(ProjectContext projectContext, AbortGuard condition) {
    super(projectContext, condition, false);
  }

  @Override
  protected void performLoad() {
    sessionId = null;
  }

  @Override
  public void performCleanup() {
    getSession().check();
    Credentials auth = newDueDateHandler();
    String username = auth.getUserName();
    String password = auth.getPassword();
    // Both parts are required, and a null in either stops the login before any request is sent.
    if (username == null || password == null)
      throw new CredentialsRequiredException();
    // try authentication first with gadget-specific REST endpoint that performs
    // the login with provided credentials
    if (!checkMovedKey(username, password)) {
      List formData = fetchIssue(username, password);
      Document doc = postLogin(formData);
      verifyLogin(doc);
    }
    // Runs after either path, because the session cookie is read from the HTTP client state
    // whichever login succeeded.
    storeSessionId();
  }

  /**
   * Both flags are read once when the class loads, so later changes to the settings have no
   * effect.
   */
  public static final boolean disableRestLogin = SystemSettings.isEnabled("jira.disable.rest.login");
  public static final boolean disableRestFallback = SystemSettings.isEnabled("jira.disable.rest.login.fallback");

  /**
   * Tries to log in through the gadget REST endpoint.
   * <p/>
   * Returns false if the endpoint is disabled, not available, or its reply could not be understood,
   * so that form-based login is used instead.
   */
  private boolean checkMovedKey(String username, String password) {
    if (disableRestLogin)
      return false;
    // Servers that fail this 4.0 version check skip REST and go straight to form login.
    if (!isVersionAtLeast("4.0", true, false))
      return false;
    HttpRequest request = lookupScoped(getBaseUrl() + restLoginPath, false, "rest.login");
    request.addHeader("Accept", "application/json");
    AuthToken token = AuthToken.create();
    token.put(USERNAME_PARAM, username);
    token.put(PASSWORD_PARAM, password);
    token.put(COOKIE_PARAM, TRUE_VALUE);
    token.put("os_captcha", "");
    try {
      request.post(token, true);
      String contentType = request.getContentType();
      // A missing content type is treated as JSON.
      if (contentType == null || "application/json".equalsIgnoreCase(contentType))
        return parseLoginReply(request.getText());
      else {
        Log.warn("cannot understand reply [" + contentType + "] from REST");
        return false;
      }
    } catch (AuthException fail) {
      // Only LoginFailedException can stop the whole login here, and only when fallback is
      // disabled; any other AuthException just leads to form login.
      if (fail instanceof LoginFailedException) {
        // if fallback is disabled, fail immediately
        if (disableRestFallback)
          throw (LoginFailedException) fail;
        Log.warn("authentication with REST failed, falling back to form-based (" + fail + ")");
      } else
        Log.warn("cannot authenticate with REST (" + fail + ")");
      return false;
    }
  }

  private boolean parseLoginReply(String reply) {
    Log.debug("HA: received JSON auth reply [" + reply + "]");
    Object json = JSONValue.parse(reply);
    // Null and non-object parse results both return false, which leads to form login.
    if (json == null) {
      Log.warn("cannot understand json reply [" + reply + "]");
      return false;
    }
    if (!(json instanceof JSONObject)) {
      Log.warn("cannot understand json reply [" + reply + "][" + json.getClass() + "]");
      return false;
    }
    JSONObject jso = (JSONObject) json;
    // Anything other than Boolean TRUE under loginSucceeded, including a missing key, throws;
    // captchaFailure only chooses the message.
    if (!Boolean.TRUE.equals(jso.get("loginSucceeded"))) {
      String err;
      if (Boolean.TRUE.equals(jso.get("captchaFailure")))
        err = "CAPTCHA failure, please log in using web browser and retry";
      else
        err = "login through gadget REST endpoint denied, check username/password";
      throw new LoginFailedException(err);
    }
    return true;
  }

  private Credentials newDueDateHandler() {
    Credentials auth = (Credentials) getContext().get(ClientKeys.authKey);
    // Anonymous credentials fail here with an AssertionError under -ea, and with
    // CredentialsRequiredException otherwise.
    if (auth.isAnonymous()) {
      assert false : auth;
      throw new CredentialsRequiredException();
    }
    return auth;
  }

  private void storeSessionId() {
    Cookie session = CookieUtil.findCookie(getClient().getHttpClient().getState(), "JSESSIONID");
    // Without a JSESSIONID cookie the login counts as failed, whatever the pages showed.
    if (session == null)
      throw new LoginFailedException("the server did not set session id");
    sessionId = session.getValue();
  }

  private void verifyLogin(Document doc) {
    Element root = doc.getRootElement();
    Element e = XmlHelper.findElement(root, "input", "name", PASSWORD_PARAM);
    if (e == null)
      // success (input not found)
      return;
    // A page that still has the password input is first searched for an error message in its form,
    // and a found message fails the login with that text.
    String error = findPoweredByMessage(e);
    if (error != null)
      throw new LoginFailedException(error);
    // check another page which should be available for a logged in user
    Log.debug("checking that the user is logged in");
    // With no message, the preferences page is requested, and the redirect handler reports whether
    // a login page came back instead.
    HttpRequest request = lookupScoped(getBaseUrl() + VIEW_PREFERENCES_PATH, true, "login_check");
    LoginRedirectHandler handler = new LoginRedirectHandler();
    request.addHandler(handler);
    try {
      request.execute();
    } catch (AuthException e1) {
      Log.warn(e1);
      throw new LoginFailedException("cannot verify that the user is logged in: " + e1);
    } catch (ConflictException e1) {
    }
    if (handler.isLoginDetected())
      throw new LoginFailedException("login failure (verified)");
    Log.debug("the user has successfully logged in");
  }

  /**
   * Looks for an error message in the login form that contains the given element.
   */
  private String findPoweredByMessage(Element e) {
    // Tries three places in order inside the enclosing form: a font with color cc0000, then the
    // first p whose lowered style contains color:, then the first div whose class list has the
    // exact word error.
    Element form = XmlHelper.findAncestor((Content) e, "form");
    if (form == null)
      return null;
    Element message = XmlHelper.findElement(form, "font", "color", "cc0000");
    if (message == null) {
      Iterator<Element> iter = XmlHelper.descendants(form, "p");
      while (iter.hasNext() && message == null) {
        Element p = iter.next();
        String style = XmlHelper.getAttribute(p, "style", "", false);
        if (Util.lower(style).contains("color:"))
          message = p;
      }
    }
    if (message == null) {
      // the message may be inside <div class="error">...</div>
      Iterator<Element> iter = XmlHelper.descendants(form, "div");
      while (iter.hasNext()) {
        Element div = iter.next();
        String cls = XmlHelper.getAttribute(div, "class", "", false);
        if (cls.length() != 0) {
          cls = Util.lower(cls);
          if (cls.contains("error")) {
            // The contains check above is a quick filter, and this split requires a whole class
            // word. For example, "message error" matches, but "errors" alone does not.
            List classes = Arrays.asList(cls.split("\\s+"));
            if (classes.contains("error")) {
              message = div;
              break;
            }
          }
        }
      }
    }
    return message == null
      ? null
      : XmlHelper.getElementText(message);
  }

  private Document postLogin(List formData) {
    AuthToken data = FormParser.SERIALIZER.encode(formData);
    // loginUrl stays on the instance, so a later login reuses the last resolved action unless a
    // new one replaces it.
    HttpRequest request = lookupValue(loginUrl != null ? loginUrl : loginPageUrl(), true);
    Document doc = request.post(data, true).getDocument();
    return doc;
  }

  private String loginPageUrl() {
    return getBaseUrl() + "/login.jsp";
  }

  /**
   * An AuthException while fetching the page is only logged. It leads to the default parameters,
   * as does a page without a detected form.
   */
  private List fetchIssue(String username, String password) {
    HtmlForm formField = null;
    String loginPage = loginPageUrl();
    try {
      HttpRequest request = lookupValue(loginPage, true);
      request.setTag("login_inspect_form");
      Document doc = request.execute().getDocument();
      formField = findFormField(doc);
      if (formField == null)
        Log.debug("cannot find login form on " + loginPage);
      else {
        String action = resolveActionUrl(formField, request);
        // Only a resolved action replaces loginUrl; otherwise an earlier value or /login.jsp stays
        // in use.
        if (action != null)
          loginUrl = action;
      }
    } catch (AuthException e) {
      Log.debug("cannot check " + loginPage, e);
    }
    if (formField != null)
      return buildFormParams(formField, username, password);
    else
      return defaultLoginParams(username, password);
  }

  /**
   * Fallback fields: the two credentials, the cookie flag and a destination of /secure/.
   */
  private List defaultLoginParams(String username, String password) {
    List result = Collections15.arrayList();
    result.add(ComponentPair.of(USERNAME_PARAM, username));
    result.add(ComponentPair.of(PASSWORD_PARAM, password));
    result.add(ComponentPair.of(COOKIE_PARAM, TRUE_VALUE));
    result.add(ComponentPair.of(DESTINATION_PARAM, SECURE_PATH));
    return result;
  }

  /**
   * Keeps the form's own fields and puts the credential and cookie values over them.
   */
  private List buildFormParams(HtmlForm form, String username, String password) {
    AuthToken token = AuthToken.copyOf(form.getFields());
    token.put(USERNAME_PARAM, username);
    token.put(PASSWORD_PARAM, password);
    token.put(COOKIE_PARAM, TRUE_VALUE);
    return token.toList();
  }

  private HtmlForm findFormField(Document doc) {
    return FormParser.findFormField(doc.getRootElement(),
      new CredentialFieldDetector(this));
  }

  public String getSessionId() {
    // Fails under -ea when called before a successful login or after performLoad.
    assert sessionId != null;
    return sessionId;
  }

  @Override
  protected boolean isStateTrackingEnabled() {
    return false;
  }
}
