/*
 * Stand-in tracker server (stubs/trackerstub): not part of the product. The web forms of the
 * stand-in server under /secure/: create issue and sub-task, delete issue, assign, comments,
 * attachments, links, watchers and votes, and the move and convert wizards. A form that is accepted
 * redirects to the issue; one that is refused comes back with its errors.
 */
package trackerstub;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import trackerstub.TrackerData.Attachment;
import trackerstub.TrackerData.Comment;
import trackerstub.TrackerData.Issue;
import trackerstub.TrackerData.Item;
import trackerstub.TrackerData.Link;
import trackerstub.TrackerData.Project;
import trackerstub.TrackerData.TrackerException;
import trackerstub.TrackerServer.Req;

/**
 * Dispatches each page name under /secure/ to an inline branch, and sends any page it does not
 * know to wizard(), which answers 404 for the rest. Multi-step forms keep no server-side session:
 * each step re-posts the earlier answers as hidden inputs via carried(). Only the last step
 * changes TrackerData, and then the client is redirected to the issue. A TrackerException that a
 * branch does not catch leaves handle for the caller, while a caught one re-renders the same form
 * with its message.
 */
class WebForms {
  private static final String[] ISSUE_FIELDS = {"summary", "priority", "duedate", "components", "versions", "fixVersions",
    "assignee", "reporter", "environment", "description", "timetracking", "security", "labels"};

  private final TrackerServer server;
  private final TrackerData data;
  private final Req r;

  private WebForms(TrackerServer server, TrackerData data, Req r) {
    this.server = server;
    this.data = data;
    this.r = r;
  }

  static void handle(TrackerServer server, TrackerData data, Req r) throws IOException {
    new WebForms(server, data, r).handle(r.path.substring("/secure/".length()));
  }

  private void handle(String page) throws IOException {
    if (page.equals("ViewUserPreferences.jspa")) {
      show("User Preferences", "<table id=\"preferences\"><tr><td>Username:</td><td>" + esc(r.user) + "</td></tr></table>");
    } else if (page.equals("BulkEdit1!default.jspa")) {
      show("Bulk Operation", "<p>Bulk operation of " + esc(r.p("tempMax")) + " issues.</p>");
    } else if (page.equals("BrowseProject.jspa")) {
      Project p = data.project(r.p("id") != null ? r.p("id") : r.p("pid"));
      if (p == null) throw new TrackerException("notfound", "project");
      server.send(r, 200, "text/html", server.projectPageFor(r, p));
    } else if (page.equals("CreateIssue!default.jspa") || page.equals("CreateIssue.jspa") && r.p("pid") == null) {
      show("Create Issue", form("CreateIssue.jspa", null, projectSelect(null) + typeSelect(false, null) + submit("Next")));
    } else if (page.equals("CreateIssue.jspa")) {
      Project p = data.project(r.p("pid"));
      if (p == null || TrackerData.find(data.types, r.p("issuetype")) == null || data.isSubtaskType(r.p("issuetype"))) {
        show("Create Issue", form("CreateIssue.jspa", "Please select a valid project and issue type.",
          projectSelect(null) + typeSelect(false, null) + submit("Next")));
        return;
      }
      show("Create Issue", form("CreateIssueDetails.jspa", null, hidden("pid", p.item.id)
        + hidden("issuetype", r.p("issuetype")) + fields(p) + submit("Create")));
    } else if (page.equals("CreateIssueDetails.jspa") || page.equals("CreateSubTaskIssueDetails.jspa")) {
      createDetails(page);
    } else if (page.equals("CreateSubTaskIssue!default.jspa") || page.equals("CreateSubTaskIssue.jspa")) {
      Issue parent = data.issue(r.p("parentIssueId"));
      String type = r.p("issuetype");
      if (page.startsWith("CreateSubTaskIssue!") || !data.isSubtaskType(type)) {
        show("Create Sub-Task", form("CreateSubTaskIssue.jspa", page.startsWith("CreateSubTaskIssue!") ? null
          : "Please select a sub-task issue type.", hidden("parentIssueId", String.valueOf(parent.id))
          + typeSelect(true, null) + submit("Next")));
        return;
      }
      show("Create Sub-Task", form("CreateSubTaskIssueDetails.jspa", null, hidden("parentIssueId", String.valueOf(parent.id))
        + hidden("pid", parent.projectId) + hidden("issuetype", type) + fields(data.projectOf(parent)) + submit("Create")));
    } else if (page.equals("AssignIssue!default.jspa") || page.equals("AssignIssue.jspa")) {
      Issue i = issue();
      if (r.method.equals("POST")) {
        String error = null;
        try {
          String a = r.p("assignee");
          data.setField(i, "assignee", TrackerData.list("-1".equals(a) ? data.projectOf(i).lead : a == null ? "" : a));
        } catch (TrackerException e) {
          error = e.getMessage();
        }
        if (error == null) {
          toIssue(i);
          return;
        }
        show("Assign", form("AssignIssue.jspa", error, assignForm(i)));
      } else
        show("Assign", form("AssignIssue.jspa", null, assignForm(i)));
    } else if (page.equals("AddComment!default.jspa") || page.equals("AddComment.jspa")) {
      Issue i = issue();
      if (r.method.equals("POST")) {
        try {
          String[] level = level(r.p("commentLevel"));
          data.addComment(i, r.user, r.p("comment"), level[0], level[1]);
          toIssue(i);
        } catch (TrackerException e) {
          show("Add Comment", form("AddComment.jspa", e.getMessage(), commentForm(i, null)));
        }
      } else
        show("Add Comment", form("AddComment.jspa", null, commentForm(i, null)));
    } else if (page.equals("EditComment!default.jspa") || page.equals("EditComment.jspa")) {
      Issue i = issue();
      Comment c = ownComment();
      if (r.method.equals("POST")) {
        try {
          String[] level = level(r.p("commentLevel"));
          data.editComment(String.valueOf(c.id), r.p("comment"), level[0], level[1], r.user);
          toIssue(i);
        } catch (TrackerException e) {
          show("Edit Comment", form("EditComment.jspa", e.getMessage(), commentForm(i, c)));
        }
      } else
        show("Edit Comment", form("EditComment.jspa", null, commentForm(i, c)));
    } else if (page.equals("DeleteComment!default.jspa") || page.equals("DeleteComment.jspa")) {
      Issue i = issue();
      Comment c = ownComment();
      if (r.method.equals("POST") || "true".equals(r.p("confirm"))) {
        data.deleteComment(String.valueOf(c.id));
        toIssue(i);
      } else
        show("Delete Comment", form("DeleteComment.jspa", null, hidden("id", String.valueOf(i.id))
          + hidden("commentId", String.valueOf(c.id)) + "<p>" + esc(c.body) + "</p>" + submit("Delete")));
    } else if (page.equals("ManageAttachments.jspa")) {
      attachments(issue());
    } else if (page.equals("AttachFile!default.jspa") || page.equals("AttachFile.jspa")) {
      Issue i = issue();
      if (r.method.equals("POST") && !r.files.isEmpty()) {
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) data.addAttachment(i, f.getKey(), f.getValue(), r.user);
        toIssue(i);
      } else
        show("Attach File", "<form action=\"AttachFile.jspa\" method=\"post\" enctype=\"multipart/form-data\">"
          + (r.method.equals("POST") ? error("Please indicate the file you wish to upload") : "")
          + hidden("id", String.valueOf(i.id)) + "<input type=\"file\" name=\"filename.1\"/>" + submit("Attach") + "</form>");
    } else if (page.equals("LinkExistingIssue!default.jspa") || page.equals("LinkExistingIssue.jspa")) {
      Issue i = issue();
      if (r.method.equals("POST")) {
        try {
          List<String> keys = TrackerData.split(r.p("linkKey") == null ? "" : r.p("linkKey").replaceAll("\\s+", ","));
          if (keys.isEmpty()) throw new TrackerException("validation", "You must specify an issue to link to.");
          data.link(i, r.p("linkDesc"), keys, true);
          if (TrackerData.blankToNull(r.p("comment")) != null) data.addComment(i, r.user, r.p("comment"), null, null);
          toIssue(i);
        } catch (TrackerException e) {
          show("Link Issue", form("LinkExistingIssue.jspa", e.getMessage(), linkForm(i)));
        }
      } else
        show("Link Issue", form("LinkExistingIssue.jspa", null, linkForm(i)));
    } else if (page.equals("DeleteLink.jspa")) {
      Issue i = issue();
      long other = Long.parseLong(r.p("destId") != null ? r.p("destId") : r.p("sourceId"));
      try {
        if (r.p("destId") != null) data.deleteLink(i.id, other, r.p("linkType"));
        else data.deleteLink(other, i.id, r.p("linkType"));
        server.redirect(r, "/secure/ManageLinks.jspa?id=" + i.id);
      } catch (TrackerException e) {
        show("Delete Link", error(e.getMessage()));
      }
    } else if (page.equals("DeleteIssue.jspa")) {
      data.deleteIssue(issue());
      server.redirect(r, "/secure/IssueNavigator.jspa");
    } else if (page.equals("ManageLinks.jspa")) {
      Issue i = issue();
      StringBuilder b = new StringBuilder("<table id=\"links\">");
      for (Link l : data.links)
        if (l.from == i.id || l.to == i.id) {
          boolean out = l.from == i.id;
          Issue other = data.issueById(out ? l.to : l.from);
          Item t = TrackerData.find(data.linkTypes, l.type);
          b.append("<tr><td>").append(esc(t.get(out ? "outward" : "inward"))).append("</td><td><a href=\"/browse/")
            .append(esc(other.key)).append("\">").append(esc(other.key)).append("</a></td><td><a href=\"/secure/DeleteLink.jspa?id=")
            .append(i.id).append(out ? "&amp;destId=" : "&amp;sourceId=").append(other.id).append("&amp;linkType=").append(l.type)
            .append("&amp;confirm=true\">Delete</a></td></tr>");
        }
      show("Manage Links", b.append("</table>").toString());
    } else if (page.equals("VoteOrWatchIssue.jspa") || page.equals("ViewIssue.jspa")) {
      Issue i = issue();
      String watch = r.p("watch"), vote = r.p("vote");
      if (watch != null) {
        if (watch.equals("true") || watch.equals("watch")) i.watchers.add(r.user);
        else i.watchers.remove(r.user);
      }
      if (vote != null) {
        if (r.user.equals(i.reporter)) throw new TrackerException("validation", "You cannot vote for an issue you have reported.");
        if (vote.equals("vote")) i.voters.add(r.user);
        else i.voters.remove(r.user);
      }
      toIssue(i);
    } else if (page.equals("ManageWatchers!default.jspa")) {
      watchers(issue(), null);
    } else if (page.equals("ManageWatchers!startWatchers.jspa")) {
      Issue i = issue();
      List<String> missing = new ArrayList<String>();
      List<String> names = TrackerData.split(r.p("userNames") == null ? "" : r.p("userNames").replaceAll("\\s+", ","));
      for (String n : names)
        if (data.user(n) == null) missing.add(n);
      if (!missing.isEmpty()) {
        watchers(i, "The following users are not found: " + String.join(", ", missing));
        return;
      }
      i.watchers.addAll(names);
      server.redirect(r, "/secure/ManageWatchers!default.jspa?id=" + i.id);
    } else if (page.equals("ManageWatchers!stopWatchers.jspa")) {
      Issue i = issue();
      for (String name : r.params.keySet())
        if (name.startsWith("stopwatch_") && "true".equals(r.p(name))) i.watchers.remove(name.substring("stopwatch_".length()));
      server.redirect(r, "/secure/ManageWatchers!default.jspa?id=" + i.id);
    } else if (page.equals("ViewVoters!default.jspa")) {
      Issue i = issue();
      StringBuilder b = new StringBuilder("<table id=\"voters\">");
      for (String v : i.voters)
        b.append("<tr><td><a id=\"voter_link_").append(esc(v)).append("\" href=\"/secure/ViewProfile.jspa?name=")
          .append(TrackerServer.url(v)).append("\">").append(esc(server.fullName(v))).append("</a></td></tr>");
      show("Voters", b.append("</table>").toString());
    } else
      wizard(page);
  }

  // ---- create

  private void createDetails(String page) throws IOException {
    boolean subtask = page.startsWith("CreateSubTask");
    Project p = data.project(r.p("pid"));
    Issue parent = subtask ? data.issue(r.p("parentIssueId")) : null;
    if (subtask) p = data.projectOf(parent);
    if (p == null) throw new TrackerException("validation", "No project selected");
    Map<String, List<String>> f = posted();
    if (subtask) f.put("parent", TrackerData.list(String.valueOf(parent.id)));
    if (f.containsKey("assignee") && "-1".equals(r.p("assignee"))) f.put("assignee", TrackerData.list(p.lead));
    String reporter = TrackerData.blankToNull(r.p("reporter")) == null ? r.user : r.p("reporter");
    f.remove("reporter");
    try {
      if (subtask != data.isSubtaskType(r.p("issuetype")))
        throw new TrackerException("validation", "The issue type is not valid here.");
      Issue i = data.createIssue(p.key, r.p("issuetype"), f, reporter);
      toIssue(i);
    } catch (TrackerException e) {
      String carried = (subtask ? hidden("parentIssueId", String.valueOf(parent.id)) : "") + hidden("pid", p.item.id)
        + hidden("issuetype", r.p("issuetype"));
      show(subtask ? "Create Sub-Task" : "Create Issue", form(page, e.getMessage(), carried + fields(p) + submit("Create")));
    }
  }

  /** The issue fields of the request, a cascading select's child joined to its parent value. */
  private Map<String, List<String>> posted() {
    Map<String, List<String>> f = new LinkedHashMap<String, List<String>>();
    for (String name : ISSUE_FIELDS)
      if (r.params.containsKey(name)) f.put(name, r.all(name));
    for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
      String name = e.getKey();
      if (!name.startsWith("customfield_")) continue;
      String id = name.indexOf(':') > 0 ? name.substring(0, name.indexOf(':')) : name;
      if (!f.containsKey(id)) f.put(id, new ArrayList<String>());
      if (name.equals(id)) f.get(id).addAll(0, e.getValue());
      else f.get(id).addAll(e.getValue());
    }
    return f;
  }

  // ---- move and convert wizards

  private void wizard(String page) throws IOException {
    Issue i = issue();
    String id = String.valueOf(i.id);
    if (page.equals("MoveIssue!default.jspa") || page.equals("MoveIssue.jspa") && r.p("pid") == null) {
      show("Move Issue", form("MoveIssue.jspa", null, hidden("id", id) + projectSelect(i.projectId)
        + typeSelect(false, i.type) + submit("Next")));
    } else if (page.equals("MoveIssue.jspa")) {
      Project p = data.project(r.p("pid"));
      if (p == null || data.isSubtaskType(r.p("issuetype")) || TrackerData.find(data.types, r.p("issuetype")) == null)
        show("Move Issue", form("MoveIssue.jspa", "Please select a valid project and issue type.", hidden("id", id)
          + projectSelect(i.projectId) + typeSelect(false, i.type) + submit("Next")));
      else
        show("Move Issue", form("MoveIssueUpdateFields.jspa", null, carried() + moveFields(new StringBuilder(), p) + submit("Next")));
    } else if (page.equals("MoveIssueUpdateFields.jspa") || page.equals("ConvertIssueUpdateFields.jspa")
      || page.equals("ConvertSubTaskUpdateFields.jspa")) {
      String next = page.replace("UpdateFields", page.startsWith("Move") ? "Confirm" : "Convert");
      show("Confirm", form(next, null, carried() + "<p>Please confirm the changes to " + esc(i.key) + ".</p>" + submit("Confirm")));
    } else if (page.equals("MoveIssueConfirm.jspa")) {
      Project p = r.p("pid") == null ? data.projectOf(i) : data.project(r.p("pid"));
      if (p == null) throw new TrackerException("validation", "No project selected");
      // the target project's values are checked before the issue moves: a refused move changes nothing,
      // and its page's title gives the reason
      try {
        for (String f : new String[] {"components", "versions", "fixVersions"})
          data.checkAll(f.equals("components") ? p.components : p.versions, r.params.get(f), f);
      } catch (TrackerException e) {
        show("Error: " + e.getMessage(), "<div class=\"errorArea\"><ul><li>" + esc(e.getMessage()) + "</li></ul></div>");
        return;
      }
      data.moveIssue(i, p, r.p("issuetype") == null ? i.type : r.p("issuetype"), r.p("beanTargetStatusId"));
      applyFields(i);
      toIssue(i);
    } else if (page.equals("ConvertIssue.jspa") || page.equals("ConvertIssue!default.jspa")) {
      if (i.parentId != 0) throw new TrackerException("validation", "Issue " + i.key + " is already a sub-task.");
      show("Convert Issue to Sub-task", form("ConvertIssueSetIssueType.jspa", null, hidden("id", id)
        + "<div class=\"field-group\"><label for=\"parentIssueKey\">Parent Issue</label><input type=\"text\" name=\"parentIssueKey\""
        + " id=\"parentIssueKey\" value=\"\"/></div>" + typeSelect(true, null) + submit("Next")));
    } else if (page.equals("ConvertIssueSetIssueType.jspa")) {
      Issue parent = data.findIssue(r.p("parentIssueKey"));
      if (parent == null || parent.parentId != 0 || parent.id == i.id || !data.isSubtaskType(r.p("issuetype")))
        show("Convert Issue to Sub-task", form("ConvertIssueSetIssueType.jspa", "Please select a valid parent issue and sub-task type.",
          hidden("id", id) + "<input type=\"text\" name=\"parentIssueKey\" value=\"" + esc(r.p("parentIssueKey")) + "\"/>"
            + typeSelect(true, null) + submit("Next")));
      else
        show("Convert Issue to Sub-task", form("ConvertIssueUpdateFields.jspa", null, carried() + submit("Next")));
    } else if (page.equals("ConvertIssueConvert.jspa")) {
      data.convert(i, data.issue(r.p("parentIssueKey")), r.p("issuetype"), r.p("targetStatusId"));
      applyFields(i);
      toIssue(i);
    } else if (page.equals("ConvertSubTask!default.jspa") || page.equals("ConvertSubTask.jspa")) {
      if (i.parentId == 0) throw new TrackerException("validation", "Issue " + i.key + " is not a sub-task.");
      show("Convert Sub-task to Issue", form("ConvertSubTaskSetIssueType.jspa", null, hidden("id", id) + typeSelect(false, null) + submit("Next")));
    } else if (page.equals("ConvertSubTaskSetIssueType.jspa")) {
      if (data.isSubtaskType(r.p("issuetype")) || TrackerData.find(data.types, r.p("issuetype")) == null)
        show("Convert Sub-task to Issue", form("ConvertSubTaskSetIssueType.jspa", "Please select a standard issue type.",
          hidden("id", id) + typeSelect(false, null) + submit("Next")));
      else
        show("Convert Sub-task to Issue", form("ConvertSubTaskUpdateFields.jspa", null, carried() + submit("Next")));
    } else if (page.equals("ConvertSubTaskConvert.jspa")) {
      data.convert(i, null, r.p("issuetype"), r.p("targetStatusId"));
      applyFields(i);
      toIssue(i);
    } else if (page.equals("MoveSubTaskChooseOperation!default.jspa")) {
      if (i.parentId == 0) throw new TrackerException("validation", "Issue " + i.key + " is not a sub-task.");
      show("Move Sub-Task", form("MoveSubTaskChooseOperation.jspa?id=" + id, null,
        "<input type=\"radio\" name=\"operation\" value=\"move.subtask.type.operation.name\"/> Change Sub-Task Type"
        + "<input type=\"radio\" name=\"operation\" value=\"move.subtask.parent.operation.name\"/> Change Sub-Task Parent" + submit("Next")));
    } else if (page.equals("MoveSubTaskChooseOperation.jspa")) {
      if ("move.subtask.parent.operation.name".equals(r.p("operation")))
        show("Move Sub-Task", form("MoveSubTaskParent.jspa?id=" + id, null, "<div class=\"field-group\"><label for=\"parentIssue\">"
          + "Parent Issue</label><input type=\"text\" name=\"parentIssue\" id=\"parentIssue\" value=\"\"/></div>" + submit("Change Parent")));
      else
        show("Move Sub-Task", form("MoveSubTaskType.jspa", null, hidden("id", id) + typeSelect(true, i.type) + submit("Next")));
    } else if (page.equals("MoveSubTaskType.jspa")) {
      if (!data.isSubtaskType(r.p("issuetype")))
        show("Move Sub-Task", form("MoveSubTaskType.jspa", "Please select a sub-task type.", hidden("id", id) + typeSelect(true, i.type) + submit("Next")));
      else
        show("Move Sub-Task", form("MoveIssueUpdateFields.jspa", null, carried() + hidden("pid", i.projectId) + submit("Next")));
    } else if (page.equals("MoveSubTaskParent.jspa")) {
      Issue parent = data.findIssue(r.p("parentIssue"));
      try {
        if (parent == null) throw new TrackerException("validation", "Parent issue " + r.p("parentIssue") + " does not exist.");
        data.convert(i, parent, null, null);
        toIssue(i);
      } catch (TrackerException e) {
        show("Error", form("MoveSubTaskParent.jspa?id=" + id, e.getMessage(),
          "<input type=\"text\" name=\"parentIssue\" value=\"" + esc(r.p("parentIssue")) + "\"/>" + submit("Change Parent")));
      }
    } else
      server.send(r, 404, "text/html", server.page("Not Found", "<p>The page " + esc(r.path) + " does not exist.</p>"));
  }

  /** Sets the issue fields that a wizard carried along. */
  private void applyFields(Issue i) {
    for (Map.Entry<String, List<String>> e : posted().entrySet())
      data.setField(i, e.getKey(), e.getValue());
  }

  /** The project's components and versions, which a move to another project sets anew. */
  private static StringBuilder moveFields(StringBuilder b, Project p) {
    multi(b, "components", "Component/s", p.components);
    multi(b, "versions", "Affects Version/s", p.versions);
    multi(b, "fixVersions", "Fix Version/s", p.versions);
    return b;
  }

  // ---- pages and forms

  private Issue issue() {
    String id = r.p("id");
    if (id == null) id = r.p("key");
    if (id == null) throw new TrackerException("notfound", "(no issue given)");
    return data.issue(id);
  }

  private Comment ownComment() {
    Comment c = data.comment(new Issue[1], r.p("commentId"));
    if (!server.mayChange(c.author, r.user))
      throw new TrackerException("permission", "You do not have the permission to change this comment.");
    return c;
  }

  private void toIssue(Issue i) throws IOException {
    server.redirect(r, "/browse/" + i.key);
  }

  private void show(String title, String body) throws IOException {
    server.send(r, 200, "text/html", server.page(title, body));
  }

  private static String esc(String s) {
    return TrackerServer.esc(s);
  }

  private static String form(String action, String error, String body) {
    return "<form name=\"jiraform\" action=\"" + esc(action) + "\" method=\"post\">\n" + (error == null ? "" : error(error))
      + body + "\n</form>";
  }

  private static String error(String text) {
    // a field error "{field=message}" shows its message
    if (text.startsWith("{") && text.endsWith("}") && text.indexOf('=') > 0) text = text.substring(text.indexOf('=') + 1, text.length() - 1);
    return "<div class=\"errorArea\"><ul><li>" + esc(text) + "</li></ul></div>";
  }

  private static String hidden(String name, String value) {
    return "<input type=\"hidden\" name=\"" + esc(name) + "\" value=\"" + esc(value) + "\"/>";
  }

  private static String submit(String label) {
    return "<input type=\"submit\" name=\"Next\" value=\"" + esc(label) + "\"/>";
  }

  /** Every parameter of the request again, as the next step of a wizard needs them. */
  private String carried() {
    StringBuilder b = new StringBuilder();
    for (Map.Entry<String, List<String>> e : r.params.entrySet())
      if (!e.getKey().equals("decorator") && !e.getKey().equals("Next") && !e.getKey().equals("atl_token"))
        for (String v : e.getValue()) b.append(hidden(e.getKey(), v));
    return b.toString();
  }

  private String projectSelect(String selected) {
    StringBuilder b = new StringBuilder("<div class=\"field-group\"><label for=\"project\">Project<span class=\"icon-required\"></span></label>"
      + "<select name=\"pid\" id=\"project\">");
    for (Project p : data.projects) b.append(TrackerServer.option(p.item.id, p.item.name, p.item.id.equals(selected)));
    return b.append("</select></div>").toString();
  }

  private String typeSelect(boolean subtasks, String selected) {
    StringBuilder b = new StringBuilder("<div class=\"field-group\"><label for=\"issuetype\">Issue Type<span class=\"icon-required\"></span></label>"
      + "<select name=\"issuetype\" id=\"issuetype\">");
    for (Item t : data.types)
      if (data.isSubtaskType(t.id) == subtasks) b.append(TrackerServer.option(t.id, t.name, t.id.equals(selected)));
    return b.append("</select></div>").toString();
  }

  /** The fields of the create forms, custom fields included. */
  private String fields(Project p) {
    StringBuilder b = new StringBuilder();
    b.append("<div class=\"field-group\"><label for=\"summary\">Summary<span class=\"icon-required\"></span></label>")
      .append("<input type=\"text\" name=\"summary\" id=\"summary\" value=\"\"/></div>\n");
    single(b, "priority", "Priority", data.priorities, data.priorities.get(data.priorities.size() / 2).id);
    text(b, "duedate", "Due Date", "");
    moveFields(b, p);
    b.append("<div class=\"field-group\"><label for=\"assignee\">Assignee</label><select name=\"assignee\" id=\"assignee\">")
      .append(TrackerServer.option("-1", "- Automatic -", true)).append(TrackerServer.option("", "Unassigned", false));
    for (String u : data.users.keySet()) b.append(TrackerServer.option(u, server.fullName(u), false));
    b.append("</select></div>\n");
    text(b, "reporter", "Reporter", r.user);
    b.append("<div class=\"field-group\"><label for=\"environment\">Environment</label><textarea name=\"environment\" id=\"environment\">")
      .append("</textarea></div>\n<div class=\"field-group\"><label for=\"description\">Description</label>")
      .append("<textarea name=\"description\" id=\"description\"></textarea></div>\n");
    text(b, "timetracking", "Original Estimate", "");
    List<Item> levels = new ArrayList<Item>();
    levels.add(new Item("-1", "None"));
    levels.addAll(p.security);
    single(b, "security", "Security Level", levels, "-1");
    text(b, "labels", "Labels", "");
    for (Item cf : data.customFields) {
      if (cf.attrs.get("project") != null && !cf.get("project").equals(p.item.id)) continue;
      String kind = cf.get("type");
      boolean required = "true".equals(cf.get("required"));
      String label = esc(cf.name) + (required ? "<span class=\"icon-required\"></span>" : "");
      if (kind.equals("select") || kind.equals("cascadingselect") || kind.equals("multiselect")) {
        b.append("<div class=\"field-group\"><label for=\"").append(esc(cf.id)).append("\">").append(label).append("</label><select name=\"")
          .append(esc(cf.id)).append("\" id=\"").append(esc(cf.id)).append('"').append(kind.equals("multiselect") ? " multiple=\"multiple\"" : "")
          .append('>').append(kind.equals("multiselect") ? "" : TrackerServer.option("-1", "None", true));
        for (Item o : cf.children) b.append(TrackerServer.option(o.id, o.name, false));
        b.append("</select>");
        if (kind.equals("cascadingselect")) {
          b.append("<select name=\"").append(esc(cf.id)).append(":1\" id=\"").append(esc(cf.id)).append(":1\">")
            .append(TrackerServer.option("-1", "None", true));
          for (Item o : cf.children)
            for (Item c : o.children) b.append(TrackerServer.option(c.id, c.name, false));
          b.append("</select>");
        }
        b.append("</div>\n");
      } else
        b.append("<div class=\"field-group\"><label for=\"").append(esc(cf.id)).append("\">").append(label).append("</label><input type=\"text\" name=\"")
          .append(esc(cf.id)).append("\" id=\"").append(esc(cf.id)).append("\" value=\"\"/></div>\n");
    }
    return b.toString();
  }

  private static void text(StringBuilder b, String name, String label, String value) {
    b.append("<div class=\"field-group\"><label for=\"").append(name).append("\">").append(label).append("</label><input type=\"text\" name=\"")
      .append(name).append("\" id=\"").append(name).append("\" value=\"").append(esc(value)).append("\"/></div>\n");
  }

  private static void single(StringBuilder b, String name, String label, List<Item> items, String selected) {
    b.append("<div class=\"field-group\"><label for=\"").append(name).append("\">").append(label).append("</label><select name=\"")
      .append(name).append("\" id=\"").append(name).append("\">");
    for (Item it : items) b.append(TrackerServer.option(it.id, it.name, it.id.equals(selected)));
    b.append("</select></div>\n");
  }

  private static void multi(StringBuilder b, String name, String label, List<Item> items) {
    b.append("<div class=\"field-group\"><label for=\"").append(name).append("\">").append(label).append("</label><select name=\"")
      .append(name).append("\" id=\"").append(name).append("\" multiple=\"multiple\">").append(TrackerServer.option("-1", "Unknown", false));
    for (Item it : items) b.append(TrackerServer.option(it.id, it.name, false));
    b.append("</select></div>\n");
  }

  private String assignForm(Issue i) {
    StringBuilder b = new StringBuilder(hidden("id", String.valueOf(i.id)));
    b.append("<select name=\"assignee\" id=\"assignee\">").append(TrackerServer.option("-1", "- Automatic -", false))
      .append(TrackerServer.option("", "Unassigned", i.assignee == null));
    for (String u : data.users.keySet()) b.append(TrackerServer.option(u, server.fullName(u), u.equals(i.assignee)));
    return b.append("</select>").append(submit("Assign")).toString();
  }

  /** "group:NAME" or "role:ID" of the comment level select, as group and role. */
  private static String[] level(String v) {
    if (v == null || v.length() == 0) return new String[2];
    if (v.startsWith("group:")) return new String[] {v.substring(6), null};
    if (v.startsWith("role:")) return new String[] {null, v.substring(5)};
    return new String[] {v, null};
  }

  private String commentForm(Issue i, Comment c) {
    StringBuilder b = new StringBuilder(hidden("id", String.valueOf(i.id)));
    if (c != null) b.append(hidden("commentId", String.valueOf(c.id)));
    b.append("<div class=\"field-group\"><label for=\"comment\">Comment</label><textarea name=\"comment\" id=\"comment\">")
      .append(esc(c == null ? "" : c.body)).append("</textarea></div>\n<div class=\"field-group\"><label for=\"commentLevel\">Viewable by")
      .append("</label><select name=\"commentLevel\" id=\"commentLevel\">").append(TrackerServer.option("", "All Users", c == null
        || c.groupLevel == null && c.roleLevel == null)).append("<optgroup label=\"Project Roles\">");
    for (Item role : data.roles)
      b.append(TrackerServer.option("role:" + role.id, role.name, c != null && role.id.equals(c.roleLevel)));
    b.append("</optgroup><optgroup label=\"Groups\">");
    for (Item g : data.groups)
      b.append(TrackerServer.option("group:" + g.name, g.name, c != null && g.name.equals(c.groupLevel)));
    return b.append("</optgroup></select></div>\n").append(submit("Save")).toString();
  }

  private String linkForm(Issue i) {
    StringBuilder b = new StringBuilder(hidden("id", String.valueOf(i.id)));
    b.append("<div class=\"field-group\"><label for=\"linkDesc\">This issue</label><select name=\"linkDesc\" id=\"linkDesc\">");
    for (Item t : data.linkTypes) {
      b.append(TrackerServer.option(t.get("outward"), t.get("outward"), false));
      if (!t.get("inward").equals(t.get("outward"))) b.append(TrackerServer.option(t.get("inward"), t.get("inward"), false));
    }
    b.append("</select></div>\n<div class=\"field-group\"><label for=\"linkKey\">Issue</label><input type=\"text\" name=\"linkKey\"")
      .append(" id=\"linkKey\" value=\"\"/></div>\n<textarea name=\"comment\"></textarea>").append(submit("Link"));
    return b.toString();
  }

  private void attachments(Issue i) throws IOException {
    StringBuilder b = new StringBuilder("<table id=\"issue-attachments-table\">");
    SimpleDateFormat df = new SimpleDateFormat("d/MMM/yy h:mm a", Locale.US);
    int n = 0;
    for (Attachment a : i.attachments) {
      String mime = java.net.URLConnection.guessContentTypeFromName(a.name);
      b.append("<tr><td>").append(++n).append("</td><td><img src=\"/images/icons/attach/file.gif\" alt=\"File\"/></td><td><a href=\"/secure/attachment/")
        .append(a.id).append('/').append(esc(TrackerServer.url(a.name).replace("+", "%20"))).append("\">").append(esc(a.name)).append("</a></td><td>")
        .append(a.data.length < 1024 ? a.data.length + " bytes" : String.format(Locale.US, "%.1f kB", a.data.length / 1024.0)).append("</td><td>")
        .append(mime == null ? "application/octet-stream" : mime).append("</td><td>").append(df.format(a.created)).append("</td><td>")
        .append(esc(server.fullName(a.author))).append("</td></tr>\n");
    }
    show("Manage Attachments", b.append("</table>").toString());
  }

  private void watchers(Issue i, String error) throws IOException {
    StringBuilder b = new StringBuilder(error == null ? "" : error(error));
    b.append("<form action=\"ManageWatchers!stopWatchers.jspa\" method=\"post\">").append(hidden("id", String.valueOf(i.id))).append("<table id=\"watchers\">");
    for (String w : i.watchers)
      b.append("<tr><td><input type=\"checkbox\" name=\"stopwatch_").append(esc(w)).append("\" value=\"true\"/></td><td><a id=\"watcher_link_")
        .append(esc(w)).append("\" href=\"/secure/ViewProfile.jspa?name=").append(TrackerServer.url(w)).append("\">")
        .append(esc(server.fullName(w))).append("</a></td></tr>");
    b.append("</table>").append(submit("Remove")).append("</form>\n<form action=\"ManageWatchers!startWatchers.jspa\" method=\"post\">")
      .append(hidden("id", String.valueOf(i.id))).append("<input type=\"text\" name=\"userNames\" value=\"\"/>").append(submit("Add")).append("</form>");
    show("Manage Watchers", b.toString());
  }
}
