/*
 * Stand-in tracker server (stubs/trackerstub): not part of the product. The SOAP remote API of the
 * stand-in server, RPC-encoded, with the bean types in the namespace that the client's registry
 * reads. Every call but login takes the session token first.
 */
package trackerstub;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import trackerstub.TrackerData.Comment;
import trackerstub.TrackerData.Issue;
import trackerstub.TrackerData.Item;
import trackerstub.TrackerData.Project;
import trackerstub.TrackerData.TrackerException;
import trackerstub.TrackerData.Worklog;

class SoapService {
  static final String BEANS = "http://beans.soap.rpc.jira.atlassian.com";
  static final String SERVICE = "http://soap.rpc.jira.atlassian.com";
  static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
  static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
  private static final String EXCEPTION_PREFIX = "com.atlassian.jira.rpc.exception.";

  /** A struct of the given bean type; fields keep their order. */
  static class Bean extends LinkedHashMap<String, Object> {
    final String type;

    Bean(String type) {
      this.type = type;
    }

    Bean with(String name, Object value) {
      if (value != null) put(name, value);
      return this;
    }
  }

  /** An encoded array whose items are of the given type. */
  static class Arr {
    final String itemType;
    final List<?> items;

    Arr(String itemType, List<?> items) {
      this.itemType = itemType;
      this.items = items;
    }
  }

  private final TrackerData data;
  private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
  private final Map<String, Long> lastUse = new ConcurrentHashMap<String, Long>();
  private final long sessionMillis;

  SoapService(TrackerData data, long sessionMillis) {
    this.data = data;
    this.sessionMillis = sessionMillis;
  }

  void dropTokens() {
    tokens.clear();
  }

  /** Answers one SOAP request; returns the HTTP status and fills the response body. */
  int handle(byte[] request, String baseUrl, StringBuilder out) {
    String method = "unknown";
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
      Element body = null;
      for (Element e : TrackerData.children(env, null))
        if ("Body".equals(e.getLocalName())) body = e;
      Element call = body == null ? null : first(body);
      if (call == null) throw new TrackerException("fault", "no SOAP body");
      method = call.getLocalName();
      List<Object> args = new ArrayList<Object>();
      for (Element p : TrackerData.children(call, null)) args.add(decode(p, env));
      Object result = call(method, args, baseUrl);
      out.append(envelope("<ns1:" + method + "Response soapenv:encodingStyle=\"" + ENC + "\">"
        + (result == null ? "" : encode(method + "Return", result)) + "</ns1:" + method + "Response>"));
      return 200;
    } catch (TrackerException e) {
      String code = "soapenv:Server.userException";
      String text;
      if (e.kind.equals("auth")) text = EXCEPTION_PREFIX + "RemoteAuthenticationException: " + e.getMessage();
      else if (e.kind.equals("notfound"))
        text = EXCEPTION_PREFIX + "RemotePermissionException: This issue does not exist or you don't have permission to view it.";
      else if (e.kind.equals("permission")) text = EXCEPTION_PREFIX + "RemotePermissionException: " + e.getMessage();
      else if (e.kind.equals("validation"))
        text = EXCEPTION_PREFIX + "RemoteValidationException: " + (e.getMessage().startsWith("{") ? "Fields not valid for issue: " : "") + e.getMessage();
      else if (e.kind.equals("nomethod")) {
        code = "soapenv:Server";
        text = "No such operation '" + method + "'";
      } else text = EXCEPTION_PREFIX + "RemoteException: " + e.getMessage();
      out.append(fault(code, text));
      return 500;
    } catch (Exception e) {
      out.append(fault("soapenv:Server", e.toString()));
      return 500;
    }
  }

  private Object call(String m, List<Object> a, String baseUrl) {
    if (m.equals("login")) {
      if (data.authenticate(str(a, 0), str(a, 1), false) == null)
        throw new TrackerException("auth", data.captchaRequired(str(a, 0)) ? "Attempt to log in user '" + str(a, 0)
          + "' failed. The maximum number of failed login attempts has been reached. Please log into the application"
          + " through the web interface to reset the number of failed login attempts." : "Invalid username or password.");
      String token = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
      tokens.put(token, str(a, 0));
      lastUse.put(token, System.currentTimeMillis());
      return token;
    }
    String token = String.valueOf(str(a, 0));
    String user = tokens.get(token);
    if (user != null && System.currentTimeMillis() - lastUse.get(token) > sessionMillis) {
      tokens.remove(token);
      user = null;
    }
    if (user == null)
      throw new TrackerException("auth", "User not authenticated yet, or session timed out.");
    lastUse.put(token, System.currentTimeMillis());
    synchronized (data) {
      return perform(m, a, user, baseUrl);
    }
  }

  private Object perform(String m, List<Object> a, String user, String baseUrl) {
    if (m.equals("logout")) return tokens.remove(str(a, 0)) != null;
    if (m.equals("getServerInfo"))
      return new Bean("RemoteServerInfo").with("baseUrl", baseUrl).with("buildDate", new Date(0))
        .with("buildNumber", data.build).with("edition", data.edition).with("version", data.version)
        .with("serverTime", new Bean("RemoteTimeInfo").with("serverTime", TrackerData.now().toString())
          .with("timeZoneId", TimeZone.getDefault().getID()));
    if (m.equals("getConfiguration"))
      return new Bean("RemoteConfiguration").with("allowAttachments", true).with("allowIssueLinking", true)
        .with("allowSubTasks", true).with("allowTimeTracking", true).with("allowUnassignedIssues", true)
        .with("allowVoting", true).with("allowWatching", true).with("timeTrackingDaysPerWeek", 5L)
        .with("timeTrackingHoursPerDay", 8L);
    // Both calls give the same beans, with no permission, notification or issue security schemes,
    // which the real getProjects fills in.
    if (m.equals("getProjectsNoSchemes") || m.equals("getProjects")) {
      List<Bean> r = new ArrayList<Bean>();
      for (Project p : data.projects)
        r.add(new Bean("RemoteProject").with("id", p.item.id).with("key", p.key).with("name", p.item.name)
          .with("description", p.item.get("description")).with("lead", p.lead)
          .with("projectUrl", p.item.attrs.get("url")).with("url", baseUrl + "/browse/" + p.key));
      return arr("RemoteProject", r);
    }
    if (m.equals("getPriorities")) return named("RemotePriority", data.priorities);
    if (m.equals("getResolutions")) return named("RemoteResolution", data.resolutions);
    if (m.equals("getStatuses")) return named("RemoteStatus", data.statuses);
    if (m.equals("getIssueTypes") || m.equals("getSubTaskIssueTypes")) {
      List<Item> r = new ArrayList<Item>();
      for (Item t : data.types)
        if (data.isSubtaskType(t.id) == m.equals("getSubTaskIssueTypes")) r.add(t);
      return named("RemoteIssueType", r);
    }
    if (m.equals("getCustomFields")) return fields(data.customFields);
    // Saved and favourite filters give the same list here, every filter in the data, for any user;
    // the real server lists only the filters the user may see, and for the second call only those
    // the user marked as favourites.
    if (m.equals("getSavedFilters") || m.equals("getFavouriteFilters")) {
      List<Bean> r = new ArrayList<Bean>();
      for (Item f : data.filters)
        r.add(new Bean("RemoteFilter").with("id", f.id).with("name", f.name).with("description", f.get("description"))
          .with("author", f.get("author")).with("project", f.attrs.get("project")).with("xml", f.get("query")));
      return arr("RemoteFilter", r);
    }
    if (m.equals("getProjectRoles")) return named("RemoteProjectRole", data.roles);
    if (m.equals("getVersions")) return versions(project(str(a, 1)).versions);
    if (m.equals("getComponents")) return named("RemoteComponent", project(str(a, 1)).components);
    if (m.equals("getIssue") || m.equals("getIssueById")) return issue(data.issue(str(a, 1)), baseUrl);
    if (m.equals("getComments")) {
      List<Bean> r = new ArrayList<Bean>();
      for (Comment c : data.comments(data.issue(str(a, 1)), user)) r.add(comment(c));
      return arr("RemoteComment", r);
    }
    if (m.equals("getComment")) return comment(data.comment(new Issue[1], str(a, 1)));
    if (m.equals("addComment")) {
      Map<?, ?> c = (Map<?, ?>) a.get(2);
      data.addComment(data.issue(str(a, 1)), user, s(c.get("body")), s(c.get("groupLevel")), s(c.get("roleLevel")));
      return null;
    }
    if (m.equals("editComment")) {
      Map<?, ?> c = (Map<?, ?>) a.get(1);
      checkOwner(data.comment(new Issue[1], s(c.get("id"))).author, user, "edit this comment");
      return comment(data.editComment(s(c.get("id")), s(c.get("body")), s(c.get("groupLevel")),
        s(c.get("roleLevel")), user));
    }
    if (m.equals("deleteComment")) {
      checkOwner(data.comment(new Issue[1], str(a, 1)).author, user, "delete this comment");
      data.deleteComment(str(a, 1));
      return null;
    }
    if (m.equals("getFieldsForEdit")) return fields(editableFields(data.issue(str(a, 1))));
    if (m.equals("getFieldsForAction")) {
      Issue i = data.issue(str(a, 1));
      List<Item> r = new ArrayList<Item>();
      for (Item act : data.actionsFor(i))
        if (act.id.equals(str(a, 2)))
          for (String f : TrackerData.split(act.get("fields"))) r.add(fieldItem(f));
      return fields(r);
    }
    if (m.equals("getAvailableActions")) return named("RemoteNamedObject", data.actionsFor(data.issue(str(a, 1))));
    if (m.equals("progressWorkflowAction")) {
      Issue i = data.issue(str(a, 1));
      return issue(data.transition(i, str(a, 2), fieldValues(a.size() > 3 ? a.get(3) : null), user), baseUrl);
    }
    if (m.equals("createIssue") || m.equals("createIssueWithSecurityLevel")) {
      Map<?, ?> r = (Map<?, ?>) a.get(1);
      Map<String, List<String>> f = new LinkedHashMap<String, List<String>>();
      for (String name : new String[] {"summary", "description", "environment", "priority", "assignee"})
        if (r.get(name) != null) f.put(name, TrackerData.list(s(r.get(name))));
      if (r.get("duedate") instanceof Date)
        f.put("duedate", TrackerData.list(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format((Date) r.get("duedate"))));
      f.put("components", ids(r.get("components")));
      f.put("versions", ids(r.get("affectsVersions")));
      f.put("fixVersions", ids(r.get("fixVersions")));
      if (r.get("customFieldValues") instanceof List)
        for (Object o : (List<?>) r.get("customFieldValues")) {
          Map<?, ?> cf = (Map<?, ?>) o;
          f.put(s(cf.get("customfieldId")), strings(cf.get("values")));
        }
      if (a.size() > 2) f.put("security", TrackerData.list(s(a.get(2))));
      String reporter = r.get("reporter") == null ? user : s(r.get("reporter"));
      return issue(data.createIssue(s(r.get("project")), s(r.get("type")), f, reporter), baseUrl);
    }
    if (m.equals("updateIssue")) {
      Issue i = data.issue(str(a, 1));
      for (Map.Entry<String, List<String>> e : fieldValues(a.get(2)).entrySet())
        data.setField(i, e.getKey(), e.getValue());
      return issue(i, baseUrl);
    }
    if (m.equals("addAttachmentsToIssue")) {
      Issue i = data.issue(str(a, 1));
      List<String> names = strings(a.get(2));
      List<?> contents = (List<?>) a.get(3);
      for (int k = 0; k < names.size(); k++)
        data.addAttachment(i, names.get(k), (byte[]) contents.get(k), user);
      return true;
    }
    if (m.equals("getWorklogs")) {
      List<Bean> r = new ArrayList<Bean>();
      for (Worklog w : data.issue(str(a, 1)).worklogs)
        if (data.visible(w.groupLevel, w.roleLevelId, user)) r.add(worklog(w));
      return arr("RemoteWorklog", r);
    }
    if (m.equals("hasPermissionToCreateWorklog")) {
      // Any issue that exists gives true here, because the user's permission is not checked; the
      // real server answers by the project's permissions.
      data.issue(str(a, 1));
      return true;
    }
    if (m.equals("hasPermissionToUpdateWorklog") || m.equals("hasPermissionToDeleteWorklog"))
      return mayChange(findWorklog(str(a, 1)).author, user);
    if (m.startsWith("addWorklog") || m.startsWith("updateWorklog") || m.startsWith("deleteWorklog")) {
      String op = m.startsWith("add") ? "add" : m.startsWith("update") ? "update" : "delete";
      String rule = m.endsWith("AutoAdjustRemainingEstimate") ? "auto" : m.endsWith("RetainRemainingEstimate") ? "retain" : "new";
      int argAt = op.equals("add") ? 2 : 1;
      Issue i;
      Worklog w = new Worklog();
      if (op.equals("delete")) {
        w.id = Long.parseLong(str(a, 1));
        i = owner(w.id);
      } else {
        Map<?, ?> wm = (Map<?, ?>) a.get(argAt);
        if (op.equals("add")) i = data.issue(str(a, 1));
        else {
          w.id = Long.parseLong(s(wm.get("id")));
          i = owner(w.id);
        }
        w.comment = s(wm.get("comment"));
        w.start = (Date) wm.get("startDate");
        w.groupLevel = s(wm.get("groupLevel"));
        w.roleLevelId = s(wm.get("roleLevelId"));
        Object secs = wm.get("timeSpentInSeconds");
        w.spent = secs instanceof Long ? (Long) secs
          : TrackerData.parseDuration(s(wm.get("timeSpent")) == null ? "0" : s(wm.get("timeSpent")), "timeSpent");
      }
      if (!op.equals("add")) checkOwner(findWorklog(String.valueOf(w.id)).author, user, op + " this worklog");
      Long estimate = rule.equals("new") ? Long.valueOf(TrackerData.parseDuration(str(a, argAt + 1), "newRemainingEstimate")) : null;
      Worklog result = data.changeWorklog(i, w, op, rule, estimate, user);
      return op.equals("add") ? worklog(result) : null;
    }
    throw new TrackerException("nomethod", m);
  }

  private Project project(String key) {
    Project p = data.project(key);
    if (p == null) throw new TrackerException("validation", "No project could be found with key '" + key + "'.");
    return p;
  }

  private void checkOwner(String author, String user, String what) {
    if (!mayChange(author, user))
      throw new TrackerException("permission", "You do not have the permission to " + what + ".");
  }

  boolean mayChange(String author, String user) {
    // Only the author or a member of the one administrators group named here may change a comment
    // or worklog in this stub; the real server also grants this through the project's permission
    // scheme.
    return user.equals(author) || data.user(user).groups.contains("jira-administrators");
  }

  private Worklog findWorklog(String id) {
    for (Issue i : data.issues)
      for (Worklog w : i.worklogs)
        if (String.valueOf(w.id).equals(id)) return w;
    throw new TrackerException("validation", "Worklog " + id + " does not exist");
  }

  private Issue owner(long worklogId) {
    for (Issue i : data.issues)
      for (Worklog w : i.worklogs)
        if (w.id == worklogId) return i;
    throw new TrackerException("validation", "Worklog " + worklogId + " does not exist");
  }

  /** The fields a user may edit on the issue: the system fields and its project's custom fields. */
  List<Item> editableFields(Issue i) {
    List<Item> r = new ArrayList<Item>();
    for (String f : new String[] {"summary", "issuetype", "priority", "duedate", "components", "versions",
      "fixVersions", "assignee", "reporter", "environment", "description", "timetracking", "security", "labels"})
      r.add(fieldItem(f));
    for (Item cf : data.customFields)
      if (cf.attrs.get("project") == null || cf.get("project").equals(i.projectId)) r.add(cf);
    return r;
  }

  private Item fieldItem(String id) {
    Item cf = data.customField(id);
    if (cf != null) return cf;
    return new Item(id, Character.toUpperCase(id.charAt(0)) + id.substring(1));
  }

  /** RemoteFieldValue[] to field values; "customfield_N:1" holds the child of a cascading select. */
  private static Map<String, List<String>> fieldValues(Object array) {
    Map<String, List<String>> r = new LinkedHashMap<String, List<String>>();
    if (array instanceof List)
      for (Object o : (List<?>) array) {
        Map<?, ?> fv = (Map<?, ?>) o;
        String id = s(fv.get("id"));
        List<String> values = strings(fv.get("values"));
        int colon = id.indexOf(':');
        if (colon > 0) {
          String parent = id.substring(0, colon);
          if (!r.containsKey(parent)) r.put(parent, new ArrayList<String>());
          r.get(parent).addAll(values);
        } else if (r.containsKey(id)) r.get(id).addAll(0, values);
        else r.put(id, values);
      }
    return r;
  }

  private static List<String> ids(Object beans) {
    List<String> r = new ArrayList<String>();
    if (beans instanceof List)
      for (Object o : (List<?>) beans) r.add(s(((Map<?, ?>) o).get("id")));
    return r;
  }

  private static List<String> strings(Object values) {
    List<String> r = new ArrayList<String>();
    if (values instanceof List)
      for (Object o : (List<?>) values) r.add(s(o));
    else if (values != null) r.add(s(values));
    return r;
  }

  // ---- beans

  private static Arr arr(String type, List<?> items) {
    return new Arr("ns2:" + type, items);
  }

  private static Arr named(String type, List<Item> items) {
    List<Bean> r = new ArrayList<Bean>();
    for (Item i : items) {
      // a project role's id is a number
      Bean b = new Bean(type).with("id", type.equals("RemoteProjectRole") ? (Object) Long.valueOf(i.id) : i.id).with("name", i.name).with("description", i.attrs.get("description"))
        .with("icon", i.attrs.get("icon"));
      if (type.equals("RemotePriority")) b.with("color", i.get("color"));
      if (type.equals("RemoteIssueType")) b.with("subTask", "true".equals(i.get("subtask")));
      r.add(b);
    }
    return arr(type, r);
  }

  private static Arr fields(List<Item> items) {
    List<Bean> r = new ArrayList<Bean>();
    for (Item i : items) r.add(new Bean("RemoteField").with("id", i.id).with("name", i.name));
    return arr("RemoteField", r);
  }

  private static Arr versions(List<Item> versions) {
    List<Bean> r = new ArrayList<Bean>();
    for (Item v : versions) r.add(version(v));
    return arr("RemoteVersion", r);
  }

  private static Bean version(Item v) {
    Date release = null;
    try {
      if (v.attrs.get("releaseDate") != null) release = TrackerData.parseDay(v.get("releaseDate"), "releaseDate");
    } catch (TrackerException e) {
      // no date
    }
    return new Bean("RemoteVersion").with("id", v.id).with("name", v.name)
      .with("archived", "true".equals(v.get("archived"))).with("released", "true".equals(v.get("released")))
      .with("releaseDate", release).with("sequence", Long.valueOf(v.attrs.get("sequence") == null ? "0" : v.get("sequence")));
  }

  private Bean issue(Issue i, String baseUrl) {
    Project p = data.projectOf(i);
    List<Bean> comps = new ArrayList<Bean>();
    for (String c : i.components) {
      Item it = TrackerData.find(p.components, c);
      comps.add(new Bean("RemoteComponent").with("id", it.id).with("name", it.name));
    }
    List<String> attachments = new ArrayList<String>();
    for (TrackerData.Attachment at : i.attachments) attachments.add(at.name);
    List<Bean> cfs = new ArrayList<Bean>();
    for (Map.Entry<String, List<String>> e : i.custom.entrySet()) {
      Item cf = data.customField(e.getKey());
      if (cf != null && cf.get("type").equals("cascadingselect")) {
        cfs.add(new Bean("RemoteCustomFieldValue").with("customfieldId", e.getKey())
          .with("values", new Arr("xsd:string", e.getValue().subList(0, 1))));
        if (e.getValue().size() > 1)
          cfs.add(new Bean("RemoteCustomFieldValue").with("customfieldId", e.getKey()).with("key", "1")
            .with("values", new Arr("xsd:string", e.getValue().subList(1, 2))));
      } else
        cfs.add(new Bean("RemoteCustomFieldValue").with("customfieldId", e.getKey())
          .with("values", new Arr("xsd:string", e.getValue())));
    }
    return new Bean("RemoteIssue").with("id", String.valueOf(i.id)).with("key", i.key).with("summary", i.summary)
      .with("description", i.description).with("environment", i.environment).with("project", p.key)
      .with("type", i.type).with("status", i.status).with("priority", i.priority).with("resolution", i.resolution)
      .with("assignee", i.assignee).with("reporter", i.reporter).with("created", i.created).with("updated", i.updated)
      .with("duedate", i.due).with("resolved", i.resolved).with("votes", Long.valueOf(i.voters.size()))
      .with("affectsVersions", versionBeans(p, i.versions)).with("fixVersions", versionBeans(p, i.fixVersions))
      .with("components", arr("RemoteComponent", comps)).with("attachmentNames", new Arr("xsd:string", attachments))
      .with("customFieldValues", arr("RemoteCustomFieldValue", cfs))
      .with("timetracking", i.estimate == null ? null : String.valueOf(i.estimate));
  }

  private static Arr versionBeans(Project p, List<String> ids) {
    List<Item> vs = new ArrayList<Item>();
    for (String id : ids) vs.add(TrackerData.find(p.versions, id));
    return versions(vs);
  }

  private static Bean comment(Comment c) {
    return new Bean("RemoteComment").with("id", String.valueOf(c.id)).with("author", c.author).with("body", c.body)
      .with("created", c.created).with("groupLevel", c.groupLevel).with("roleLevel", c.roleLevel)
      .with("updateAuthor", c.updateAuthor).with("updated", c.updated);
  }

  private static Bean worklog(Worklog w) {
    return new Bean("RemoteWorklog").with("id", String.valueOf(w.id)).with("author", w.author)
      .with("comment", w.comment).with("created", w.created).with("groupLevel", w.groupLevel)
      .with("roleLevelId", w.roleLevelId).with("startDate", w.start)
      .with("timeSpent", TrackerData.formatDuration(w.spent)).with("timeSpentInSeconds", Long.valueOf(w.spent))
      .with("updateAuthor", w.updateAuthor).with("updated", w.updated);
  }

  // ---- encoding

  static String envelope(String body) {
    return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
      + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"" + XSI + "\" xmlns:soapenc=\"" + ENC + "\""
      + " xmlns:ns1=\"" + SERVICE + "\" xmlns:ns2=\"" + BEANS + "\">\n<soapenv:Body>\n" + body
      + "\n</soapenv:Body>\n</soapenv:Envelope>\n";
  }

  static String fault(String code, String text) {
    return envelope("<soapenv:Fault><faultcode>" + code + "</faultcode><faultstring>" + TrackerServer.esc(text)
      + "</faultstring></soapenv:Fault>");
  }

  private static String encode(String name, Object v) {
    StringBuilder b = new StringBuilder();
    encode(b, name, v, null);
    return b.toString();
  }

  private static void encode(StringBuilder b, String name, Object v, String type) {
    if (v instanceof Bean) {
      Bean bean = (Bean) v;
      b.append('<').append(name).append(" xsi:type=\"ns2:").append(bean.type).append("\">");
      for (Map.Entry<String, Object> e : bean.entrySet()) encode(b, e.getKey(), e.getValue(), null);
      b.append("</").append(name).append(">\n");
    } else if (v instanceof Arr) {
      Arr arr = (Arr) v;
      b.append('<').append(name).append(" xsi:type=\"soapenc:Array\" soapenc:arrayType=\"").append(arr.itemType)
        .append('[').append(arr.items.size()).append("]\">");
      for (Object o : arr.items) encode(b, "item", o, arr.itemType);
      b.append("</").append(name).append('>');
    } else if (v == null)
      b.append('<').append(name).append(" xsi:type=\"").append(type == null ? "xsd:string" : type).append("\" xsi:nil=\"true\"/>");
    else {
      String t = v instanceof Boolean ? "xsd:boolean" : v instanceof Long ? "xsd:long" : v instanceof Date ? "xsd:dateTime" : "xsd:string";
      String text = v instanceof Date ? isoDate((Date) v) : TrackerServer.esc(String.valueOf(v));
      b.append('<').append(name).append(" xsi:type=\"").append(t).append("\">").append(text).append("</").append(name).append('>');
    }
  }

  static String isoDate(Date d) {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(d);
  }

  /** A request value: String, Long, Boolean, Date, byte[], List or Map, by its xsi:type. */
  private static Object decode(Element e, Element root) {
    String href = e.getAttribute("href");
    if (href.startsWith("#"))
      for (Element m : allElements(root))
        if (href.substring(1).equals(m.getAttribute("id"))) return decode(m, root);
    if ("true".equals(e.getAttributeNS(XSI, "nil")) || "1".equals(e.getAttributeNS(XSI, "nil"))) return null;
    String type = e.getAttributeNS(XSI, "type");
    type = type.substring(type.indexOf(':') + 1);
    String text = e.getTextContent();
    List<Element> kids = TrackerData.children(e, null);
    if (type.equals("Array") || e.hasAttributeNS(ENC, "arrayType")) {
      List<Object> r = new ArrayList<Object>();
      for (Element k : kids) r.add(decode(k, root));
      return r;
    }
    if (type.equals("long") || type.equals("int") || type.equals("short")) return Long.valueOf(text.trim());
    if (type.equals("boolean")) return Boolean.valueOf(text.trim());
    if (type.equals("base64Binary") || type.equals("base64")) return Base64.getMimeDecoder().decode(text.trim());
    if (type.equals("dateTime")) return parseIso(text.trim());
    if (!kids.isEmpty() && !type.equals("string")) {
      Map<String, Object> r = new LinkedHashMap<String, Object>();
      for (Element k : kids) r.put(k.getLocalName(), decode(k, root));
      return r;
    }
    return text;
  }

  private static List<Element> allElements(Element root) {
    List<Element> r = new ArrayList<Element>();
    r.add(root);
    for (int k = 0; k < r.size(); k++) r.addAll(TrackerData.children(r.get(k), null));
    return r;
  }

  private static Date parseIso(String s) {
    String[] formats = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"};
    for (String f : formats) {
      try {
        SimpleDateFormat df = new SimpleDateFormat(f, Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.parse(s);
      } catch (java.text.ParseException e) {
        // next format
      }
    }
    throw new TrackerException("validation", "invalid date " + s);
  }

  private static Element first(Element e) {
    List<Element> c = TrackerData.children(e, null);
    return c.isEmpty() ? null : c.get(0);
  }

  private static String str(List<Object> a, int i) {
    return i < a.size() ? s(a.get(i)) : null;
  }

  private static String s(Object o) {
    if (o instanceof byte[]) return new String((byte[]) o, StandardCharsets.UTF_8);
    return o == null ? null : String.valueOf(o);
  }
}
