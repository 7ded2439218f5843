/*
 * Stand-in tracker server (stubs/trackerstub): not part of the product. The in-memory data of the
 * stand-in server, seeded from seed.xml, and the operations that the SOAP service and the web
 * pages perform on it.
 */
package trackerstub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the whole tracker state in memory: load parses the seed XML into users, lookup lists of
 * Item (types, statuses, actions, link types, custom fields and the like), projects and issues,
 * then links issues in a second pass over the issue elements, because a link may name an issue
 * that appears later in the file. The create, field, transition, comment, work log, link, move and
 * search operations change or read these same lists, and many of them synchronize on the instance.
 * setField is where values get checked: it matches each value by id or name against the lookup
 * lists and raises TrackerException, whose kind tells callers whether it is a validation or a
 * not-found refusal. New ids come from one counter that starts at 20000 and is shared by issues,
 * links, comments, work logs and attachments. All changes last only for the life of the process
 * and load starts again from the seed file each time, unlike the server being imitated, which
 * keeps its data across restarts.
 */
class TrackerData {
  /** A named thing of the server (type, status, component, version...): id, name and attributes. */
  static class Item {
    final String id;
    final String name;
    final Map<String, String> attrs = new LinkedHashMap<String, String>();
    final List<Item> children = new ArrayList<Item>();

    Item(String id, String name) {
      this.id = id;
      this.name = name;
    }

    String get(String attr) {
      String v = attrs.get(attr);
      return v == null ? "" : v;
    }
  }

  static class User {
    String name, password, fullName, email;
    final Set<String> groups = new LinkedHashSet<String>();
  }

  static class Project {
    Item item;
    String key, lead;
    final List<Item> components = new ArrayList<Item>();
    final List<Item> versions = new ArrayList<Item>();
    final List<Item> security = new ArrayList<Item>();
    int nextNumber = 1;
  }

  static class Comment {
    long id;
    String author, body, updateAuthor, groupLevel, roleLevel;
    Date created, updated;
  }

  static class Worklog {
    long id;
    String author, comment, updateAuthor, groupLevel, roleLevelId;
    Date start, created, updated;
    long spent;
  }

  static class Attachment {
    long id;
    String name, author;
    Date created;
    byte[] data;
  }

  static class Link {
    long id;
    String type;
    long from, to;
  }

  static class Issue {
    long id;
    String key, projectId, type, status, priority, resolution, security;
    String summary, description, environment, assignee, reporter;
    Date created, updated, due, resolved;
    long parentId;
    List<String> components = new ArrayList<String>();
    List<String> versions = new ArrayList<String>();
    List<String> fixVersions = new ArrayList<String>();
    /** Custom field id to its values; a cascading select holds the parent value then the child. */
    final Map<String, List<String>> custom = new LinkedHashMap<String, List<String>>();
    List<String> labels = new ArrayList<String>();
    Long originalEstimate, estimate;
    long spent;
    final List<Comment> comments = new ArrayList<Comment>();
    final List<Worklog> worklogs = new ArrayList<Worklog>();
    final List<Attachment> attachments = new ArrayList<Attachment>();
    final Set<String> watchers = new LinkedHashSet<String>();
    final Set<String> voters = new LinkedHashSet<String>();
  }

  /** A refusal that the pages and the SOAP service report in their own form. */
  static class TrackerException extends RuntimeException {
    final String kind;

    TrackerException(String kind, String message) {
      super(message);
      this.kind = kind;
    }
  }

  String version = "4.0", build = "472", edition = "Enterprise", title = "Tracker";
  boolean anonymousBrowse, remoteApi = true;
  final Map<String, User> users = new LinkedHashMap<String, User>();
  final List<Item> groups = new ArrayList<Item>();
  final List<Item> roles = new ArrayList<Item>();
  final List<Item> types = new ArrayList<Item>();
  final List<Item> priorities = new ArrayList<Item>();
  final List<Item> resolutions = new ArrayList<Item>();
  final List<Item> statuses = new ArrayList<Item>();
  final List<Item> actions = new ArrayList<Item>();
  final List<Item> linkTypes = new ArrayList<Item>();
  final List<Item> customFields = new ArrayList<Item>();
  final List<Item> filters = new ArrayList<Item>();
  final List<Project> projects = new ArrayList<Project>();
  final List<Issue> issues = new ArrayList<Issue>();
  final List<Link> links = new ArrayList<Link>();
  /** Keys that issues had before a move to another project. */
  final Map<String, Long> movedKeys = new LinkedHashMap<String, Long>();
  private final Map<String, Integer> failedLogins = new LinkedHashMap<String, Integer>();
  private long nextId = 20000;

  static final String CF_PREFIX = "com.atlassian.jira.plugin.system.customfieldtypes:";

  static SimpleDateFormat seedFormat() {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
  }

  static TrackerData load(File seed) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    Element root = f.newDocumentBuilder().parse(seed).getDocumentElement();
    TrackerData d = new TrackerData();
    d.version = attr(root, "version", d.version);
    d.build = attr(root, "build", d.build);
    d.edition = attr(root, "edition", d.edition);
    d.title = attr(root, "title", d.title);
    d.anonymousBrowse = "true".equals(root.getAttribute("anonymousBrowse"));
    d.remoteApi = !"false".equals(root.getAttribute("remoteApi"));
    for (Element e : children(root, null)) {
      String n = e.getTagName();
      if (n.equals("user")) {
        User u = new User();
        u.name = e.getAttribute("name");
        u.password = e.getAttribute("password");
        u.fullName = attr(e, "fullname", u.name);
        u.email = e.getAttribute("email");
        u.groups.addAll(split(e.getAttribute("groups")));
        d.users.put(u.name, u);
      } else if (n.equals("group")) d.groups.add(item(e));
      else if (n.equals("role")) d.roles.add(item(e));
      else if (n.equals("type")) d.types.add(item(e));
      else if (n.equals("priority")) d.priorities.add(item(e));
      else if (n.equals("resolution")) d.resolutions.add(item(e));
      else if (n.equals("status")) d.statuses.add(item(e));
      else if (n.equals("action")) d.actions.add(item(e));
      else if (n.equals("linktype")) d.linkTypes.add(item(e));
      else if (n.equals("filter")) d.filters.add(item(e));
      else if (n.equals("customfield")) d.customFields.add(item(e));
      else if (n.equals("project")) {
        Project p = new Project();
        p.item = item(e);
        p.key = e.getAttribute("key");
        p.lead = e.getAttribute("lead");
        for (Element c : children(e, "component")) p.components.add(item(c));
        for (Element c : children(e, "version")) p.versions.add(item(c));
        for (Element c : children(e, "security")) p.security.add(item(c));
        d.projects.add(p);
      } else if (n.equals("issue"))
        d.loadIssue(e);
    }
    for (Element e : children(root, "issue"))
      for (Element l : children(e, "link")) {
        Link link = new Link();
        link.id = d.newId();
        link.type = l.getAttribute("type");
        link.from = Long.parseLong(e.getAttribute("id"));
        link.to = d.issue(l.getAttribute("to")).id;
        d.links.add(link);
      }
    return d;
  }

  private void loadIssue(Element e) throws ParseException {
    SimpleDateFormat df = seedFormat();
    Issue i = new Issue();
    i.id = Long.parseLong(e.getAttribute("id"));
    i.key = e.getAttribute("key");
    Project p = projectByKey(i.key.substring(0, i.key.indexOf('-')));
    i.projectId = p.item.id;
    p.nextNumber = Math.max(p.nextNumber, Integer.parseInt(i.key.substring(i.key.indexOf('-') + 1)) + 1);
    i.type = e.getAttribute("type");
    i.status = e.getAttribute("status");
    i.priority = blankToNull(e.getAttribute("priority"));
    i.resolution = blankToNull(e.getAttribute("resolution"));
    i.security = blankToNull(e.getAttribute("security"));
    i.reporter = blankToNull(e.getAttribute("reporter"));
    i.assignee = blankToNull(e.getAttribute("assignee"));
    i.created = df.parse(e.getAttribute("created"));
    i.updated = e.hasAttribute("updated") ? df.parse(e.getAttribute("updated")) : i.created;
    i.due = e.hasAttribute("due") ? df.parse(e.getAttribute("due")) : null;
    i.resolved = e.hasAttribute("resolved") ? df.parse(e.getAttribute("resolved")) : null;
    if (e.hasAttribute("parent")) i.parentId = issue(e.getAttribute("parent")).id;
    i.components = split(e.getAttribute("components"));
    i.versions = split(e.getAttribute("versions"));
    i.fixVersions = split(e.getAttribute("fixVersions"));
    i.originalEstimate = e.hasAttribute("original") ? Long.valueOf(e.getAttribute("original")) : null;
    i.estimate = e.hasAttribute("estimate") ? Long.valueOf(e.getAttribute("estimate")) : null;
    i.watchers.addAll(split(e.getAttribute("watchers")));
    i.voters.addAll(split(e.getAttribute("voters")));
    i.summary = text(e, "summary");
    i.description = text(e, "description");
    i.environment = text(e, "environment");
    for (Element c : children(e, "cf")) {
      List<String> values = i.custom.get(c.getAttribute("id"));
      if (values == null) i.custom.put(c.getAttribute("id"), values = new ArrayList<String>());
      values.add(c.getTextContent().trim());
    }
    for (Element c : children(e, "label")) i.labels.add(c.getTextContent().trim());
    for (Element c : children(e, "comment")) {
      Comment cm = new Comment();
      cm.id = Long.parseLong(c.getAttribute("id"));
      cm.author = c.getAttribute("author");
      cm.created = cm.updated = df.parse(c.getAttribute("created"));
      cm.updateAuthor = cm.author;
      cm.groupLevel = blankToNull(c.getAttribute("group"));
      cm.roleLevel = blankToNull(c.getAttribute("role"));
      cm.body = c.getTextContent().trim();
      i.comments.add(cm);
    }
    for (Element c : children(e, "worklog")) {
      Worklog w = new Worklog();
      w.id = Long.parseLong(c.getAttribute("id"));
      w.author = w.updateAuthor = c.getAttribute("author");
      w.start = df.parse(c.getAttribute("start"));
      w.created = w.updated = w.start;
      w.spent = Long.parseLong(c.getAttribute("spent"));
      w.comment = c.getTextContent().trim();
      i.worklogs.add(w);
      i.spent += w.spent;
    }
    for (Element c : children(e, "attachment")) {
      Attachment a = new Attachment();
      a.id = Long.parseLong(c.getAttribute("id"));
      a.name = c.getAttribute("name");
      a.author = c.getAttribute("author");
      a.created = df.parse(c.getAttribute("created"));
      a.data = c.getTextContent().trim().getBytes(StandardCharsets.UTF_8);
      i.attachments.add(a);
    }
    issues.add(i);
  }

  private static Item item(Element e) {
    Item it = new Item(e.getAttribute("id"), e.getAttribute("name"));
    for (int k = 0; k < e.getAttributes().getLength(); k++) {
      Node a = e.getAttributes().item(k);
      it.attrs.put(a.getNodeName(), a.getNodeValue());
    }
    for (Element c : children(e, "option")) it.children.add(item(c));
    return it;
  }

  static List<Element> children(Element e, String name) {
    List<Element> r = new ArrayList<Element>();
    NodeList nl = e.getChildNodes();
    for (int k = 0; k < nl.getLength(); k++)
      if (nl.item(k) instanceof Element && (name == null || name.equals(((Element) nl.item(k)).getTagName())))
        r.add((Element) nl.item(k));
    return r;
  }

  private static String attr(Element e, String name, String def) {
    return e.hasAttribute(name) ? e.getAttribute(name) : def;
  }

  private static String text(Element e, String name) {
    List<Element> c = children(e, name);
    return c.isEmpty() ? null : c.get(0).getTextContent().trim();
  }

  static List<String> split(String s) {
    List<String> r = new ArrayList<String>();
    if (s != null)
      for (String p : s.split(","))
        if (p.trim().length() > 0) r.add(p.trim());
    return r;
  }

  static String blankToNull(String s) {
    return s == null || s.trim().length() == 0 ? null : s.trim();
  }

  synchronized long newId() {
    return nextId++;
  }

  // ---- look-ups

  static Item find(List<Item> items, String idOrName) {
    if (idOrName == null) return null;
    for (Item i : items)
      if (i.id.equals(idOrName)) return i;
    for (Item i : items)
      if (i.name.equalsIgnoreCase(idOrName)) return i;
    return null;
  }

  User user(String name) {
    return name == null ? null : users.get(name);
  }

  /**
   * The user whose password this is, or null. After three failures in a row only the web login
   * form, which shows the captcha, logs the user in again and resets the count.
   */
  synchronized User authenticate(String name, String password, boolean webForm) {
    User u = user(name);
    if (u == null) return null;
    int failed = failedLogins.containsKey(name) ? failedLogins.get(name) : 0;
    if (!u.password.equals(password) || failed >= 3 && !webForm) {
      failedLogins.put(name, failed + 1);
      return null;
    }
    failedLogins.remove(name);
    return u;
  }

  synchronized boolean captchaRequired(String name) {
    return failedLogins.containsKey(name) && failedLogins.get(name) >= 3;
  }

  Project projectByKey(String key) {
    for (Project p : projects)
      if (p.key.equalsIgnoreCase(key)) return p;
    return null;
  }

  Project project(String idOrKey) {
    for (Project p : projects)
      if (p.item.id.equals(idOrKey)) return p;
    return idOrKey == null ? null : projectByKey(idOrKey);
  }

  Project projectOf(Issue i) {
    return project(i.projectId);
  }

  /** By key or numeric id; a missing issue gives the tracker's not-found refusal. */
  synchronized Issue issue(String keyOrId) {
    Issue i = findIssue(keyOrId);
    if (i == null)
      throw new TrackerException("notfound", "Issue Does Not Exist: " + keyOrId);
    return i;
  }

  synchronized Issue findIssue(String keyOrId) {
    if (keyOrId == null) return null;
    for (Issue i : issues)
      if (i.key.equalsIgnoreCase(keyOrId.trim()) || String.valueOf(i.id).equals(keyOrId.trim())) return i;
    return null;
  }

  Issue issueById(long id) {
    for (Issue i : issues)
      if (i.id == id) return i;
    return null;
  }

  Item customField(String id) {
    return find(customFields, id);
  }

  static String cfType(Item cf) {
    return CF_PREFIX + cf.get("type");
  }

  List<Issue> subtasks(Issue parent) {
    List<Issue> r = new ArrayList<Issue>();
    for (Issue i : issues)
      if (i.parentId == parent.id) r.add(i);
    return r;
  }

  boolean isSubtaskType(String typeId) {
    Item t = find(types, typeId);
    return t != null && "true".equals(t.get("subtask"));
  }

  /** Workflow actions available from the issue's status. */
  List<Item> actionsFor(Issue i) {
    List<Item> r = new ArrayList<Item>();
    for (Item a : actions)
      if (split(a.get("from")).contains(i.status)) r.add(a);
    return r;
  }

  // ---- operations

  synchronized Issue createIssue(String projectKey, String type, Map<String, List<String>> fields, String reporter) {
    Project p = project(projectKey);
    if (p == null)
      throw new TrackerException("validation", "{pid=project is required}");
    if (find(types, type) == null)
      throw new TrackerException("validation", "{issuetype=issue type is required}");
    Issue i = new Issue();
    i.id = newId();
    i.key = p.key + "-" + p.nextNumber++;
    i.projectId = p.item.id;
    i.type = find(types, type).id;
    i.status = statuses.get(0).id;
    i.reporter = reporter;
    i.created = i.updated = now();
    Map<String, List<String>> rest = new LinkedHashMap<String, List<String>>(fields);
    List<String> parent = rest.remove("parent");
    if (parent != null && !parent.isEmpty()) i.parentId = issue(parent.get(0)).id;
    if (!rest.containsKey("priority") && !priorities.isEmpty())
      i.priority = priorities.get(priorities.size() / 2).id;
    for (Map.Entry<String, List<String>> e : rest.entrySet())
      setField(i, e.getKey(), e.getValue());
    if (i.summary == null || i.summary.length() == 0)
      throw new TrackerException("validation", "{summary=You must specify a summary of the issue.}");
    if (i.estimate == null) i.estimate = i.originalEstimate;
    if (reporter != null) i.watchers.add(reporter);
    issues.add(i);
    i.updated = now();
    return i;
  }

  /** Sets one field of the issue from the form or SOAP id of the field and its values. */
  synchronized void setField(Issue i, String field, List<String> values) {
    String v = values == null || values.isEmpty() ? null : blankToNull(values.get(0));
    if ("-1".equals(v)) v = null;
    Project p = projectOf(i);
    if (field.equals("summary")) {
      if (v == null) throw new TrackerException("validation", "{summary=You must specify a summary of the issue.}");
      i.summary = v;
    } else if (field.equals("description")) i.description = v;
    else if (field.equals("environment")) i.environment = v;
    else if (field.equals("priority")) i.priority = check(priorities, v, field);
    else if (field.equals("issuetype") || field.equals("type")) {
      if (v != null) i.type = check(types, v, field);
    } else if (field.equals("resolution")) {
      i.resolution = check(resolutions, v, field);
      i.resolved = v == null ? null : now();
    } else if (field.equals("security")) i.security = checkItems(p.security, v, field);
    else if (field.equals("assignee")) i.assignee = checkUser(v, field);
    else if (field.equals("reporter")) i.reporter = checkUser(v, field);
    else if (field.equals("duedate")) i.due = parseDay(v, field);
    else if (field.equals("components")) i.components = checkAll(p.components, values, field);
    else if (field.equals("versions")) i.versions = checkAll(p.versions, values, field);
    else if (field.equals("fixVersions")) i.fixVersions = checkAll(p.versions, values, field);
    else if (field.equals("labels")) i.labels = labelValues(values);
    else if (field.equals("timetracking") || field.equals("timeoriginalestimate")) {
      Long s = v == null ? null : Long.valueOf(parseDuration(v, field));
      // once work is logged, the time tracking field is the remaining estimate alone
      boolean remainingOnly = field.equals("timetracking") && i.spent > 0;
      if (remainingOnly || i.originalEstimate == null || i.spent == 0) i.estimate = s;
      if (!remainingOnly) i.originalEstimate = s;
    } else if (field.equals("timeestimate")) i.estimate = v == null ? null : Long.valueOf(parseDuration(v, field));
    else if (field.startsWith("customfield_")) {
      String id = field.indexOf(':') > 0 ? field.substring(0, field.indexOf(':')) : field;
      Item cf = customField(id);
      if (cf == null) throw new TrackerException("validation", "{" + field + "=no such field}");
      List<String> clean = new ArrayList<String>();
      if (values != null)
        for (String s : values)
          if (blankToNull(s) != null && !"-1".equals(s.trim())) clean.add(s.trim());
      String kind = cf.get("type");
      if (kind.equals("labels")) clean = labelValues(clean);
      else if (kind.equals("select") || kind.equals("multiselect") || kind.equals("cascadingselect")) {
        List<String> named = new ArrayList<String>();
        List<Item> options = cf.children;
        for (String s : clean) {
          Item o = find(options, s);
          if (o == null) throw new TrackerException("validation", "{" + id + "=invalid value " + s + "}");
          named.add(o.name);
          if (kind.equals("cascadingselect")) options = o.children;
        }
        clean = named;
      } else if (kind.equals("userpicker"))
        for (String s : clean) checkUser(s, id);
      else if (kind.equals("datepicker") && !clean.isEmpty())
        clean = Collections.singletonList(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(parseDay(clean.get(0), id)));
      if (clean.isEmpty()) i.custom.remove(id);
      else i.custom.put(id, clean);
    } else if (field.equals("project") || field.equals("pid") || field.equals("parent")) {
      // set by move and conversion only
    } else
      throw new TrackerException("validation", "{" + field + "=unknown field}");
    i.updated = now();
  }

  private static List<String> labelValues(List<String> values) {
    List<String> r = new ArrayList<String>();
    if (values != null)
      for (String s : values)
        for (String l : s.trim().split("\\s+"))
          if (l.length() > 0 && !r.contains(l)) r.add(l);
    return r;
  }

  private String check(List<Item> items, String v, String field) {
    if (v == null) return null;
    Item it = find(items, v);
    if (it == null) throw new TrackerException("validation", "{" + field + "=invalid value " + v + "}");
    return it.id;
  }

  private String checkItems(List<Item> items, String v, String field) {
    return check(items, v, field);
  }

  List<String> checkAll(List<Item> items, List<String> values, String field) {
    List<String> r = new ArrayList<String>();
    if (values != null)
      for (String v : values)
        if (blankToNull(v) != null && !"-1".equals(v.trim())) r.add(check(items, v.trim(), field));
    return r;
  }

  private String checkUser(String v, String field) {
    if (v == null) return null;
    if (user(v) == null) throw new TrackerException("validation", "{" + field + "=User '" + v + "' does not exist.}");
    return v;
  }

  /** Days as yyyy-MM-dd, d/MMM/yy or a date-time of the SOAP encoding. */
  static Date parseDay(String v, String field) {
    if (v == null) return null;
    for (String f : new String[] {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "d/MMM/yy"}) {
      try {
        SimpleDateFormat df = new SimpleDateFormat(f, Locale.US);
        df.setLenient(false);
        return df.parse(v);
      } catch (ParseException e) {
        // next format
      }
    }
    throw new TrackerException("validation", "{" + field + "=invalid date " + v + "}");
  }

  /** "90" minutes, or "1w 2d 3h 4m" with 5-day weeks of 8 hours, to seconds. */
  static long parseDuration(String v, String field) {
    String s = v.trim();
    if (s.matches("\\d+")) return Long.parseLong(s) * 60;
    long total = 0;
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)\\s*([wdhm])").matcher(s);
    int end = 0;
    while (m.find()) {
      long n = Long.parseLong(m.group(1));
      char u = m.group(2).charAt(0);
      // The week of 5 days of 8 hours is fixed here, so "1w 1d" always gives 5 * 28800 + 28800 =
      // 172800 seconds, whereas the imitated server lets its administrator set the working hours
      // per day and days per week.
      total += n * (u == 'w' ? 5 * 8 * 3600 : u == 'd' ? 8 * 3600 : u == 'h' ? 3600 : 60);
      end = m.end();
    }
    if (end == 0 || s.substring(end).trim().length() > 0)
      throw new TrackerException("validation", "{" + field + "=invalid duration " + v + "}");
    return total;
  }

  static String formatDuration(long seconds) {
    StringBuilder b = new StringBuilder();
    long[] units = {5 * 8 * 3600, 8 * 3600, 3600, 60};
    String[] names = {"w", "d", "h", "m"};
    for (int k = 0; k < units.length; k++)
      if (seconds >= units[k]) {
        b.append(b.length() > 0 ? " " : "").append(seconds / units[k]).append(names[k]);
        seconds %= units[k];
      }
    return b.length() == 0 ? "0m" : b.toString();
  }

  synchronized Issue transition(Issue i, String actionId, Map<String, List<String>> fields, String user) {
    Item action = null;
    for (Item a : actionsFor(i))
      if (a.id.equals(actionId)) action = a;
    if (action == null)
      throw new TrackerException("validation", "Workflow action " + actionId + " is not valid for " + i.key);
    boolean resolves = "true".equals(action.get("resolve"));
    Map<String, List<String>> rest = new LinkedHashMap<String, List<String>>(fields);
    List<String> comment = rest.remove("comment");
    // a transition that resolves needs a resolution: one chosen on its screen, or the one the issue has
    List<String> chosen = rest.get("resolution");
    String resolution = chosen == null ? i.resolution : chosen.isEmpty() ? null : blankToNull(chosen.get(0));
    if (resolves && (resolution == null || "-1".equals(resolution)))
      throw new TrackerException("validation", "{resolution=Resolution is required.}");
    for (Map.Entry<String, List<String>> e : rest.entrySet())
      setField(i, e.getKey(), e.getValue());
    if ("true".equals(action.get("reopen"))) {
      i.resolution = null;
      i.resolved = null;
    }
    i.status = action.get("to");
    if (comment != null && blankToNull(comment.get(0)) != null)
      addComment(i, user, comment.get(0), null, null);
    i.updated = now();
    return i;
  }

  /** A comment or work log limited to a group or a project role is seen by its members only. */
  boolean visible(String groupLevel, String roleLevel, String user) {
    User u = user(user);
    if (groupLevel != null && (u == null || !u.groups.contains(groupLevel))) return false;
    Item role = find(roles, roleLevel);
    return roleLevel == null || u != null && role != null && split(role.get("members")).contains(u.name);
  }

  List<Comment> comments(Issue i, String user) {
    List<Comment> r = new ArrayList<Comment>();
    for (Comment c : i.comments)
      if (visible(c.groupLevel, c.roleLevel, user)) r.add(c);
    return r;
  }

  synchronized Comment addComment(Issue i, String author, String body, String group, String role) {
    if (blankToNull(body) == null)
      throw new TrackerException("validation", "{comment=Comment body can not be empty!}");
    Comment c = new Comment();
    c.id = newId();
    c.author = c.updateAuthor = author;
    c.body = body;
    c.groupLevel = blankToNull(group);
    c.roleLevel = blankToNull(role);
    c.created = c.updated = now();
    i.comments.add(c);
    i.updated = c.created;
    return c;
  }

  synchronized Comment comment(Issue[] owner, String id) {
    for (Issue i : issues)
      for (Comment c : i.comments)
        if (String.valueOf(c.id).equals(id)) {
          owner[0] = i;
          return c;
        }
    throw new TrackerException("notfound", "Comment " + id + " does not exist");
  }

  synchronized Comment editComment(String id, String body, String group, String role, String user) {
    Issue[] owner = new Issue[1];
    Comment c = comment(owner, id);
    if (blankToNull(body) == null)
      throw new TrackerException("validation", "{comment=Comment body can not be empty!}");
    c.body = body;
    c.groupLevel = blankToNull(group);
    c.roleLevel = blankToNull(role);
    c.updateAuthor = user;
    c.updated = now();
    owner[0].updated = c.updated;
    return c;
  }

  synchronized void deleteComment(String id) {
    Issue[] owner = new Issue[1];
    Comment c = comment(owner, id);
    owner[0].comments.remove(c);
    owner[0].updated = now();
  }

  /**
   * Adds, updates or deletes a work log. The rule for the remaining estimate is "retain", "auto"
   * (spent time taken off or given back) or "new" with the new estimate in seconds.
   */
  synchronized Worklog changeWorklog(Issue i, Worklog change, String op, String rule, Long newEstimate, String user) {
    Worklog w = null;
    if (!op.equals("add")) {
      for (Worklog x : i.worklogs)
        if (x.id == change.id) w = x;
      if (w == null) throw new TrackerException("notfound", "Worklog " + change.id + " does not exist");
    }
    long before = w == null ? 0 : w.spent;
    long after;
    if (op.equals("delete")) {
      i.worklogs.remove(w);
      after = 0;
    } else {
      if (change.spent <= 0) throw new TrackerException("validation", "{timeLogged=Invalid time duration entered.}");
      if (w == null) {
        w = new Worklog();
        w.id = newId();
        w.author = user;
        w.created = now();
        i.worklogs.add(w);
      }
      w.comment = change.comment;
      w.start = change.start == null ? now() : change.start;
      w.spent = change.spent;
      w.groupLevel = blankToNull(change.groupLevel);
      w.roleLevelId = blankToNull(change.roleLevelId);
      w.updateAuthor = user;
      w.updated = now();
      after = w.spent;
    }
    i.spent += after - before;
    if (rule.equals("auto")) {
      long est = (i.estimate == null ? 0 : i.estimate) - (after - before);
      i.estimate = Math.max(0, est);
    } else if (rule.equals("new"))
      i.estimate = newEstimate;
    i.updated = now();
    return w;
  }

  synchronized Attachment addAttachment(Issue i, String name, byte[] data, String user) {
    Attachment a = new Attachment();
    a.id = newId();
    a.name = name;
    a.data = data;
    a.author = user;
    a.created = now();
    i.attachments.add(a);
    i.updated = a.created;
    return a;
  }

  synchronized Attachment attachment(String id) {
    for (Issue i : issues)
      for (Attachment a : i.attachments)
        if (String.valueOf(a.id).equals(id)) return a;
    throw new TrackerException("notfound", "Attachment " + id + " does not exist");
  }

  /**
   * Links source to each target; inward links are stored the other way round. A link of that type
   * between the two issues that exists already is not added again.
   */
  synchronized void link(Issue source, String type, List<String> targets, boolean outward) {
    String linkType = null;
    for (Item t : linkTypes)
      if (t.id.equals(type) || t.name.equalsIgnoreCase(type) || t.get("outward").equalsIgnoreCase(type)) {
        linkType = t.id;
        outward = outward && !t.get("inward").equalsIgnoreCase(type);
      } else if (t.get("inward").equalsIgnoreCase(type)) {
        linkType = t.id;
        outward = false;
      }
    if (linkType == null) throw new TrackerException("validation", "{linkDesc=No such link type " + type + "}");
    for (String key : targets) {
      Issue target = issue(key);
      Link l = new Link();
      l.id = newId();
      l.type = linkType;
      l.from = outward ? source.id : target.id;
      l.to = outward ? target.id : source.id;
      if (links.stream().noneMatch(o -> o.type.equals(l.type) && o.from == l.from && o.to == l.to)) links.add(l);
      target.updated = now();
    }
    source.updated = now();
  }

  /** Deletes the issue with its sub-tasks and the links at either end of them. */
  synchronized void deleteIssue(Issue i) {
    for (Issue s : subtasks(i)) deleteIssue(s);
    issues.remove(i);
    links.removeIf(l -> l.from == i.id || l.to == i.id);
  }

  synchronized void deleteLink(long from, long to, String type) {
    boolean found = false;
    for (Link l : new ArrayList<Link>(links))
      if (l.type.equals(type) && l.from == from && l.to == to) found = links.remove(l);
    if (!found) throw new TrackerException("validation", "No such link");
    issueById(from).updated = now();
    issueById(to).updated = now();
  }

  synchronized void moveIssue(Issue i, Project target, String type, String status) {
    if (!target.item.id.equals(i.projectId)) {
      i.projectId = target.item.id;
      movedKeys.put(i.key.toUpperCase(Locale.US), i.id);
      i.key = target.key + "-" + target.nextNumber++;
      i.components.clear();
      i.versions.clear();
      i.fixVersions.clear();
      i.security = null;
      for (Issue s : subtasks(i)) moveIssue(s, target, s.type, s.status);
    }
    i.type = check(types, type, "issuetype");
    if (status != null) i.status = check(statuses, status, "status");
    i.updated = now();
  }

  /** Makes the issue a sub-task of parent, or a standalone issue when parent is null. */
  synchronized void convert(Issue i, Issue parent, String type, String status) {
    if (parent != null && (parent.id == i.id || parent.parentId != 0 || !parent.projectId.equals(i.projectId)))
      throw new TrackerException("validation", "{parentIssueKey=Invalid parent issue " + parent.key + "}");
    if (parent != null && i.parentId == 0 && !subtasks(i).isEmpty())
      throw new TrackerException("validation", "Issue " + i.key + " has sub-tasks and cannot become a sub-task");
    i.parentId = parent == null ? 0 : parent.id;
    if (type != null) i.type = check(types, type, "issuetype");
    if (status != null) i.status = check(statuses, status, "status");
    i.updated = now();
  }

  /** Issues matching the navigator's search parameters, the last updated first. */
  synchronized List<Issue> search(Map<String, List<String>> q, String user) {
    List<Issue> r = new ArrayList<Issue>();
    for (Issue i : issues)
      if (matches(i, q, user)) r.add(i);
    Collections.sort(r, (a, b) -> b.updated.compareTo(a.updated));
    return r;
  }

  private boolean matches(Issue i, Map<String, List<String>> q, String user) {
    for (Map.Entry<String, List<String>> e : q.entrySet()) {
      String name = e.getKey();
      List<String> vs = e.getValue();
      String v = vs.isEmpty() ? "" : vs.get(0);
      boolean ok = true;
      if (name.equals("pid")) ok = anyOf(vs, i.projectId, false);
      else if (name.equals("type")) ok = anyOf(vs, i.type, false);
      else if (name.equals("status")) ok = anyOf(vs, i.status, false);
      else if (name.equals("priority")) ok = anyOf(vs, i.priority, false);
      else if (name.equals("resolution")) ok = anyOf(vs, i.resolution, true);
      else if (name.equals("security")) ok = anyOf(vs, i.security, true);
      else if (name.equals("component")) ok = anyOfList(vs, i.components);
      else if (name.equals("fixfor")) ok = versionMatch(vs, i.fixVersions, i);
      else if (name.equals("version")) ok = versionMatch(vs, i.versions, i);
      else if (name.equals("parent") || name.equals("parentIssue")) ok = i.parentId != 0 && issueById(i.parentId) != null
        && (String.valueOf(i.parentId).equals(v) || issueById(i.parentId).key.equalsIgnoreCase(v));
      else if (name.equals("id") || name.equals("key") || name.equals("issuekey"))
        ok = vs.contains(String.valueOf(i.id)) || containsIgnoreCase(vs, i.key);
      else if (name.equals("query")) ok = textMatch(i, v.toLowerCase(Locale.US), q);
      else if (name.equals("assignee") || name.equals("reporter")) ok = userMatch(name, i, q, user);
      else if (name.equals("labels")) ok = anyOfList(vs, i.labels);
      else if (name.startsWith("customfield_")) {
        List<String> have = i.custom.get(name);
        Item cf = customField(name);
        ok = have != null;
        if (ok && cf != null && !cf.children.isEmpty()) {
          ok = false;
          for (String s : vs) {
            Item o = find(cf.children, s);
            ok |= have.contains(o == null ? s : o.name);
          }
        } else if (ok)
          ok = anyOfList(vs, have);
      } else if (name.endsWith(":previous") || name.endsWith(":next")) {
        Date d = dateOf(i, name.substring(0, name.indexOf(':')));
        long bound = System.currentTimeMillis() + relative(v);
        ok = d != null && (name.endsWith(":previous") ? d.getTime() >= bound : d.getTime() <= bound);
      }
      if (!ok) return false;
    }
    return true;
  }

  private static boolean containsIgnoreCase(List<String> vs, String s) {
    for (String v : vs)
      if (v.equalsIgnoreCase(s)) return true;
    return false;
  }

  /** "-1" stands for no value where the field may be empty. */
  private static boolean anyOf(List<String> vs, String value, boolean emptyAllowed) {
    for (String v : vs)
      if (v.equals(value) || (emptyAllowed && v.equals("-1") && value == null)) return true;
    return vs.isEmpty();
  }

  private static boolean anyOfList(List<String> vs, List<String> values) {
    for (String v : vs)
      if (values.contains(v) || (v.equals("-1") && values.isEmpty())) return true;
    return vs.isEmpty();
  }

  /** "-1": no version; "-2": an unreleased version; "-3": a released one. */
  private boolean versionMatch(List<String> vs, List<String> values, Issue i) {
    for (String v : vs) {
      if (v.equals("-2") || v.equals("-3"))
        for (String id : values) {
          Item ver = find(projectOf(i).versions, id);
          if (ver != null && "true".equals(ver.get("released")) == v.equals("-3")) return true;
        }
      if (values.contains(v) || (v.equals("-1") && values.isEmpty())) return true;
    }
    return vs.isEmpty();
  }

  private boolean userMatch(String name, Issue i, Map<String, List<String>> q, String user) {
    String value = name.equals("assignee") ? i.assignee : i.reporter;
    List<String> sel = q.get(name + "Select");
    String mode = sel == null || sel.isEmpty() ? "specificuser" : sel.get(0);
    String v = q.get(name).isEmpty() ? "" : q.get(name).get(0);
    if (mode.equals("unassigned") || mode.equals("issue_no_reporter")) return value == null;
    if (mode.equals("issue_current_user")) return value != null && value.equals(user);
    if (mode.equals("specificgroup")) {
      User u = user(value);
      return u != null && u.groups.contains(v);
    }
    return v.length() == 0 || v.equals(value);
  }

  private boolean textMatch(Issue i, String text, Map<String, List<String>> q) {
    boolean any = false;
    StringBuilder b = new StringBuilder();
    for (String f : new String[] {"summary", "description", "body", "environment"})
      if (q.containsKey(f)) {
        any = true;
        if (f.equals("summary")) b.append(i.summary).append('\n');
        if (f.equals("description")) b.append(i.description).append('\n');
        if (f.equals("environment")) b.append(i.environment).append('\n');
        if (f.equals("body"))
          for (Comment c : i.comments) b.append(c.body).append('\n');
      }
    if (!any) b.append(i.summary).append('\n').append(i.description);
    // Each word is matched as a plain substring of the lowercased text, so "bug" also matches
    // "debug" and a trailing * only drops the star. This is unlike the indexed word search of the
    // imitated server, which matches whole analysed words.
    String hay = b.toString().toLowerCase(Locale.US);
    // a quoted phrase (a + marks it required) must stand as it is; other words anywhere (a
    // trailing * stands for any ending)
    String[] parts = text.split("\"");
    for (int k = 0; k < parts.length; k++)
      for (String word : k % 2 == 1 ? new String[] {parts[k]} : parts[k].replace('+', ' ').split("\\s+"))
        if (word.length() > 0 && hay.indexOf(word.endsWith("*") ? word.substring(0, word.length() - 1) : word) < 0) return false;
    return true;
  }

  private static Date dateOf(Issue i, String field) {
    if (field.equals("created")) return i.created;
    if (field.equals("updated")) return i.updated;
    if (field.equals("duedate")) return i.due;
    if (field.equals("resolutiondate")) return i.resolved;
    return null;
  }

  /** "-1d2h3m" or "3d" relative to now, in milliseconds. */
  static long relative(String v) {
    String s = v.trim();
    boolean negative = s.startsWith("-");
    if (negative) s = s.substring(1);
    long ms = 0;
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)([wdhm])").matcher(s);
    while (m.find()) {
      long n = Long.parseLong(m.group(1));
      char u = m.group(2).charAt(0);
      ms += n * (u == 'w' ? 7 * 86400000L : u == 'd' ? 86400000L : u == 'h' ? 3600000L : 60000L);
    }
    return negative ? -ms : ms;
  }

  static Date now() {
    // whole seconds, as the server's own feeds give them
    return new Date(System.currentTimeMillis() / 1000 * 1000);
  }

  static List<String> list(String... values) {
    return new ArrayList<String>(Arrays.asList(values));
  }
}
