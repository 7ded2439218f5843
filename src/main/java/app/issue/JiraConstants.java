/*
 * Constants and lookup tables for the issue tracker's web interface: auth cookie names, page
 * paths, and maps between IssueField values and parameter names. Each table is a static array of
 * pairs that becomes an unmodifiable map when the class loads. getParamName maps a field to a
 * name, while getFieldByName and getSearchField map names back to fields. The other helpers build
 * the RSS browse path, store or load the session token on a ProjectContext, and add the no-check
 * header.
 */
package app.issue;

import java.util.Collections;
import java.util.Map;

import org.almworks.util.Collections15;

public class JiraConstants {
  static final String JSESSION_COOKIE = "JSESSIONID";
  static final String ASESSION_COOKIE = "ASESSIONID";
  static final String OS_COOKIE = "seraph.os.cookie";
  static final String CROWD_TOKEN_KEY = "studio.crowd.tokenkey";
  static final String AUTOLOGIN_COOKIE = "seraph.autologin";
  static final String[] AUTH_COOKIE_NAMES = new String[]{JSESSION_COOKIE, ASESSION_COOKIE, OS_COOKIE, CROWD_TOKEN_KEY, AUTOLOGIN_COOKIE};
  public static final String NAVIGATOR_TYPE_PARAM = "jira.issue.navigator.type";
  public static final String DASHBOARD_PATH = "/secure/Dashboard.jspa";
  public static final String LOGIN_PAGE_PATH = "/login.jsp";

  private static Object[][] PARAM_NAME_PAIRS = {
    {IssueField.PROJECT_ID, "pid"},
    {IssueField.TYPE_ID, "type"},
    {IssueField.STATUS_ID, "status"},
    {IssueField.RESOLUTION_ID, "resolution"},
    {IssueField.PRIORITY_ID, "priority"},
  };
  /**
   * Static fields initialise in textual order, so this map must stay below PARAM_NAME_PAIRS; above
   * it, buildFieldMap would get null. The same holds for fieldByName and searchFieldByName.
   */
  private static Map paramNameByField = buildFieldMap(PARAM_NAME_PAIRS);
  static final AbstractFilter FIELD_GROUP_DIV = new TagClassFilter("div", "field-group");
  static final AbstractFilter GROUP_FIELDSET = new TagClassFilter("fieldset", "group");

  /**
   * Returns null for any field not listed in PARAM_NAME_PAIRS, such as IssueField.SUMMARY.
   */
  public static String getParamName(IssueField field) {
    return (String) paramNameByField.get(field);
  }

  private static Object[][] FIELD_NAME_PAIRS = {
    {IssueField.ASSIGNEE, "assignee"},
    {IssueField.REPORTER, "reporter"},
    {IssueField.RESOLUTION, "resolution"},
    {IssueField.DESCRIPTION, "description"},
    {IssueField.ENVIRONMENT, "environment"},
    {IssueField.KEY, "key"},
    {IssueField.PRIORITY, "priority"},
    {IssueField.SECURITY, "security"},
    {IssueField.STATUS, "status"},
    {IssueField.SUMMARY, "summary"},
    {IssueField.ORIGINAL_ESTIMATE, "timeoriginalestimate"},
    {IssueField.ESTIMATE, "timeestimate"},
    {IssueField.TIMESPENT, "timespent"},
    {IssueField.TYPE, "type"},
    {IssueField.PARENT, "parent"},
  };
  private static Map fieldByName = buildReverseMap(FIELD_NAME_PAIRS);

  /**
   * The lookup is case-sensitive: "summary" gives IssueField.SUMMARY, while "Summary" or an
   * unknown name gives null.
   */
  public static IssueField getFieldByName(String param) {
    return (IssueField) fieldByName.get(param);
  }

  private static Object[][] SEARCH_PARAM_PAIRS = {
    {IssueField.RESOLUTION_ID, "resolution"},
    {IssueField.KEY_ID, "key"},
    {IssueField.PRIORITY_ID, "priority"},
    {IssueField.SECURITY_ID, "security"},
    {IssueField.STATUS_ID, "status"},
    {IssueField.TYPE_ID, "type"},
    {IssueField.RESOLUTION_ID, "resolution"},
    {IssueField.PARENT_ID, "parent"},
  };
  private static Map searchFieldByName = buildReverseMap(SEARCH_PARAM_PAIRS);

  public static IssueField getSearchField(String token) {
    return (IssueField) searchFieldByName.get(token);
  }

  /**
   * Maps the first element of each pair to the second. The assert on pair length runs only when
   * assertions are enabled.
   */
  private static Map buildFieldMap(Object[][] pairs) {
    Map m = Collections15.hashMap();
    for (int i = 0; i < pairs.length; i++) {
      Object[] pair = pairs[i];
      assert pair.length == 2;
      m.put((IssueField) pair[0], (String) pair[1]);
    }
    return Collections.unmodifiableMap(m);
  }

  /**
   * Maps every element after the first to that row's field, so a row could list several names;
   * when two rows share a name, the later row wins. For example {IssueField.KEY_ID, "key"} gives
   * "key"→KEY_ID.
   */
  private static Map buildReverseMap(Object[][] pairs) {
    Map m = Collections15.hashMap();
    for (int i = 0; i < pairs.length; i++) {
      IssueField field = (IssueField) pairs[i][0];
      for (int j = 1; j < pairs[i].length; j++)
        m.put((String) pairs[i][j], field);
    }
    return Collections.unmodifiableMap(m);
  }

  /**
   * Returns a relative path; serverId "ABC-1" gives "/browse/ABC-1?decorator=none&view=rss".
   */
  public static String browseRssUrl(String serverId) {
    return "/browse/" + serverId + "?decorator=none&view=rss";
  }

  public static boolean isDescriptionOrEnvironment(IssueField field) {
    return field == IssueField.DESCRIPTION || field == IssueField.ENVIRONMENT;
  }

  /**
   * The token lives under ClientKeys.sessionTokenKey, the same key that loadSessionToken reads.
   */
  public static void storeSessionToken(ProjectContext conn, AuthToken token) {
    conn.put(ClientKeys.sessionTokenKey, token);
  }

  public static AuthToken loadSessionToken(ProjectContext conn) {
    return (AuthToken) conn.get(ClientKeys.sessionTokenKey);
  }

  public static void addNoCheckHeader(HttpRequest query) {
    query.addHeader("X-Atlassian-Token", "no-check");
  }
}
