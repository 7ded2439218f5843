/*
 * Keeps a two-way lookup between issue fields and their SOAP field names, plus helpers that read,
 * write and remove a stored token in a project's remote settings. The two maps are built
 * separately and must list the same pairs, so adding a field means editing both builders.
 * getSoapName and getFieldBySoapName return null for anything not listed.
 */
package app.issue;

import java.util.HashMap;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

class SoapFieldMapping {
  public static final TypedKey SOAP_MAPPING_KEY = TypedKey.create("SOAP_MAPPING");

  private static final String TOKEN_KEY = "jc2.soap.token";

  public static final String SOAP_NAMESPACE = "http://beans.soap.rpc.jira.atlassian.com";

  /**
   * These builders run once during static initialization, in declaration order, and the maps are
   * never changed afterward by the code shown.
   */
  private static final Map soapNameByField = buildFieldToSoapNameMap();
  private static final Map fieldBySoapName = buildSoapNameToFieldMap();

  private static Map buildSoapNameToFieldMap() {
    HashMap map = Collections15.hashMap();
    map.put("assignee", IssueField.ASSIGNEE_USER);
    map.put("description", IssueField.DESCRIPTION);
    map.put("duedate", IssueField.DUE);
    map.put("environment", IssueField.ENVIRONMENT);
    map.put("components", IssueField.LIST_COMPONENT_IDS);
    map.put("versions", IssueField.LIST_VERSION_IDS);
    map.put("fixVersions", IssueField.LIST_FIXED_VERSION_IDS);
    map.put("priority", IssueField.PRIORITY_ID);
    map.put("summary", IssueField.SUMMARY);
    map.put("resolution", IssueField.RESOLUTION_ID);
    map.put("issuetype", IssueField.TYPE_ID);
    map.put("reporter", IssueField.REPORTER_USER);
    map.put("security", IssueField.SECURITY_ID);
    // The timetracking name maps to the estimate-seconds alias, and the reverse map holds the same
    // pair.
    map.put("timetracking", IssueField.ESTIMATE_SECONDS_ALIAS);
    return map;
  }

  private static Map buildFieldToSoapNameMap() {
    HashMap map = Collections15.hashMap();
    map.put(IssueField.ASSIGNEE_USER, "assignee");
    map.put(IssueField.DESCRIPTION, "description");
    map.put(IssueField.DUE, "duedate");
    map.put(IssueField.ENVIRONMENT, "environment");
    map.put(IssueField.LIST_COMPONENT_IDS, "components");
    map.put(IssueField.LIST_VERSION_IDS, "versions");
    map.put(IssueField.LIST_FIXED_VERSION_IDS, "fixVersions");
    map.put(IssueField.PRIORITY_ID, "priority");
    map.put(IssueField.SUMMARY, "summary");
    map.put(IssueField.TYPE_ID, "issuetype");
    map.put(IssueField.RESOLUTION_ID, "resolution");
    map.put(IssueField.REPORTER_USER, "reporter");
    map.put(IssueField.SECURITY_ID, "security");
    map.put(IssueField.ESTIMATE_SECONDS_ALIAS, "timetracking");
    return map;
  }

  /**
   * Any TypedKey is accepted, but only the listed IssueField keys are in the map, so any other key
   * gives null.
   */
  public static String getSoapName(TypedKey typedKey) {
    return (String) soapNameByField.get(typedKey);
  }

  public static IssueField getFieldBySoapName(String soapName) {
    return (IssueField) fieldBySoapName.get(soapName);
  }


  public static String getToken(ProjectContext context) {
    return context.getStateStorage().getSetting(TOKEN_KEY);
  }

  public static void setToken(ProjectContext context, String token) {
    RemoteSettings settings = context.getStateStorage();
    // A null token removes the setting rather than storing null, so one call both sets and clears
    // it.
    if (token == null)
      settings.removeSetting(TOKEN_KEY);
    else
      settings.setSetting(TOKEN_KEY, token);
  }
}
