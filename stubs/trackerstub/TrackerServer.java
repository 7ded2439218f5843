/*
 * Stand-in tracker server (stubs/trackerstub): not part of the product. A small issue-tracking
 * server for running the client against on this machine. It holds its data in memory, seeded from
 * seed.xml, and answers the SOAP remote API, the RSS/XML feeds and the web pages and forms that the
 * client reads, in the plainest form that the client's parsers accept.
 *
 * Start: java -cp target/classes:<dependencies> trackerstub.TrackerServer [port] [seed file]
 * (port 8090 and stubs/trackerstub/seed.xml by default; the system properties tracker.port,
 * tracker.seed and tracker.sessionMinutes set them too). It listens on localhost only.
 */
package trackerstub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import trackerstub.TrackerData.Attachment;
import trackerstub.TrackerData.Comment;
import trackerstub.TrackerData.Issue;
import trackerstub.TrackerData.Item;
import trackerstub.TrackerData.Link;
import trackerstub.TrackerData.Project;
import trackerstub.TrackerData.TrackerException;
import trackerstub.TrackerData.User;

public class TrackerServer {
  static class Session {
    String user;
    long lastUsed = System.currentTimeMillis();
  }

  /** One request: its parameters from the query and the form body, its session and its answer. */
  class Req {
    HttpExchange ex;
    String method, path, base;
    final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    Session session;
    boolean expired;
    String user;

    String p(String name) {
      List<String> v = params.get(name);
      return v == null || v.isEmpty() ? null : v.get(0);
    }

    List<String> all(String name) {
      List<String> v = params.get(name);
      return v == null ? new ArrayList<String>() : v;
    }
  }

  private final TrackerData data;
  private final SoapService soap;
  private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
  private final long sessionMillis;

  private static final List<TrackerServer> started = new java.util.concurrent.CopyOnWriteArrayList<TrackerServer>();

  /** Ends every web session and SOAP token of the servers started in this JVM, as a timeout does. */
  public static void dropSessions() {
    for (TrackerServer server : started) {
      server.sessions.clear();
      server.soap.dropTokens();
    }
  }

  TrackerServer(TrackerData data, long sessionMillis) {
    this.data = data;
    this.sessionMillis = sessionMillis;
    this.soap = new SoapService(data, sessionMillis);
  }

  public static void main(String[] args) throws Exception {
    int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("tracker.port", "8090"));
    String seed = args.length > 1 ? args[1] : System.getProperty("tracker.seed", "stubs/trackerstub/seed.xml");
    long minutes = Long.parseLong(System.getProperty("tracker.sessionMinutes", "30"));
    TrackerServer server = new TrackerServer(TrackerData.load(new File(seed)), minutes * 60000);
    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    // No executor is set, so the JDK server handles every exchange on the one thread that start()
    // creates, and requests are answered one at a time; the real tracker serves many requests at
    // once.
    http.createContext("/", server::serve);
    http.start();
    started.add(server);
    System.out.println("Stand-in tracker server on http://localhost:" + port + " (" + seed + ")");
  }

  // ---- dispatch

  private void serve(HttpExchange ex) throws IOException {
    try {
      Req r = read(ex);
      route(r);
    } catch (Exception e) {
      e.printStackTrace();
      send(ex, 500, "text/html", page("Error", "<div class=\"error\">" + esc(String.valueOf(e)) + "</div>"));
    } finally {
      ex.close();
    }
  }

  private void route(Req r) throws IOException {
    String path = r.path;
    if (path.startsWith("/rpc/soap/")) {
      if (!data.remoteApi) {
        send(r, 404, "text/html", page("Not Found", "<p>The remote API is turned off on this server.</p>"));
        return;
      }
      if (!r.method.equals("POST")) {
        send(r, 200, "text/plain", "SOAP endpoint of the stand-in tracker server");
        return;
      }
      StringBuilder out = new StringBuilder();
      int status = soap.handle(body(r.ex), r.base, out);
      send(r, status, "text/xml;charset=utf-8", out.toString());
      return;
    }
    if (path.equals("/rest/gadget/1.0/login")) {
      User u = data.authenticate(r.p("os_username"), r.p("os_password"), false);
      if (u != null) r.session.user = u.name;
      send(r, 200, "application/json", u != null ? "{\"loginSucceeded\":true}"
        : "{\"loginSucceeded\":false,\"loginFailedByPermissions\":false,\"captchaFailure\":"
          + data.captchaRequired(r.p("os_username")) + "}");
      return;
    }
    if (path.equals("/login.jsp")) {
      login(r);
      return;
    }
    if (path.equals("/logout") || path.equals("/secure/Logout.jspa")) {
      r.session.user = null;
      redirect(r, "/login.jsp");
      return;
    }
    if (path.endsWith("/SessionTimeoutMessage.jspa")) {
      send(r, 200, "text/html", page("Session Timeout", "<div class=\"errorArea\"><ul><li>Your session timed out."
        + " Please log in again.</li></ul></div><a href=\"/login.jsp\">Log In</a>"));
      return;
    }
    if (path.equals("/") || path.equals("/secure/") || path.equals("/secure/Dashboard.jspa")) {
      send(r, 200, "text/html", page("Dashboard", r.user == null
        ? "<p>You are not logged in. <a href=\"/login.jsp\">Log In</a></p>"
        : "<p>Welcome, <a href=\"/secure/ViewProfile.jspa?name=" + url(r.user) + "\">" + esc(fullName(r.user)) + "</a></p>"));
      return;
    }
    if (path.startsWith("/secure/attachment/")) {
      if (!readable(r)) return;
      String[] parts = path.split("/");
      Attachment a = data.attachment(parts[3]);
      // Every attachment goes out as application/octet-stream, whatever the file is; the real
      // tracker sends the content type it stored with the attachment.
      send(r, 200, "application/octet-stream", a.data);
      return;
    }
    if (path.equals("/secure/BrowseProjects.jspa")) {
      if (!readable(r)) return;
      browseProjects(r);
      return;
    }
    if (path.equals("/secure/IssueNavigator.jspa")) {
      if (!readable(r)) return;
      if ("rss".equals(r.p("view"))) rss(r, searchParams(r));
      else navigator(r);
      return;
    }
    if (path.startsWith("/browse/")) {
      if (!readable(r)) return;
      browse(r, path.substring("/browse/".length()));
      return;
    }
    if (path.equals("/secure/ViewProfile.jspa")) {
      if (!readable(r)) return;
      User u = data.user(r.p("name"));
      send(r, u == null ? 404 : 200, "text/html", page("User Profile", u == null ? "<p>The user does not exist.</p>"
        : "<table id=\"user_profile\"><tr><td>Username:</td><td>" + esc(u.name) + "</td></tr><tr><td>Full Name:</td><td>"
          + esc(u.fullName) + "</td></tr><tr><td>Email:</td><td>" + esc(u.email) + "</td></tr></table>"));
      return;
    }
    if (path.equals("/secure/ViewIssue.jspa") && r.p("watch") == null && r.p("vote") == null) {
      if (!readable(r)) return;
      Issue i = r.p("key") != null ? data.findIssue(r.p("key")) : data.findIssue(r.p("id"));
      if (i == null) notFound(r, r.p("id"));
      else send(r, 200, "text/html", issuePage(r, i));
      return;
    }
    if (!path.startsWith("/secure/")) {
      send(r, 404, "text/html", page("Not Found", "<p>The page " + esc(path) + " does not exist.</p>"));
      return;
    }
    // every other page under /secure/ changes data or shows a form: it needs a logged-in user
    if (r.user == null) {
      if (r.expired) redirect(r, "/secure/SessionTimeoutMessage.jspa");
      else redirect(r, "/login.jsp?os_destination=" + url(path + (r.ex.getRequestURI().getRawQuery() == null ? ""
        : "?" + r.ex.getRequestURI().getRawQuery())));
      return;
    }
    try {
      synchronized (data) {
        WebForms.handle(this, data, r);
      }
    } catch (TrackerException e) {
      if (e.kind.equals("notfound")) notFound(r, e.getMessage());
      else if (e.kind.equals("permission"))
        send(r, 200, "text/html", page("Access Denied", "<p>It seems that you have tried to perform an operation which you are not permitted to perform.</p>"));
      else send(r, 200, "text/html", page("Error", "<div class=\"errorArea\"><ul><li>" + esc(e.getMessage()) + "</li></ul></div>"));
    }
  }

  // ---- requests

  private Req read(HttpExchange ex) throws IOException {
    Req r = new Req();
    r.ex = ex;
    r.method = ex.getRequestMethod();
    r.path = ex.getRequestURI().getPath();
    String host = ex.getRequestHeaders().getFirst("Host");
    // Links and redirects always use http and the Host header the client sent, so they follow
    // whatever host and port the client used; the real tracker takes its absolute links from its
    // configured base URL.
    r.base = "http://" + (host == null ? "localhost:" + ex.getLocalAddress().getPort() : host);
    parseQuery(ex.getRequestURI().getRawQuery(), r.params);
    String type = ex.getRequestHeaders().getFirst("Content-Type");
    if (r.method.equals("POST") && type != null && type.startsWith("application/x-www-form-urlencoded"))
      parseQuery(new String(body(ex), StandardCharsets.ISO_8859_1), r.params);
    else if (r.method.equals("POST") && type != null && type.startsWith("multipart/form-data"))
      parseMultipart(body(ex), type, r);
    String sid = null;
    String cookies = ex.getRequestHeaders().getFirst("Cookie");
    if (cookies != null)
      for (String c : cookies.split(";"))
        if (c.trim().startsWith("JSESSIONID=")) sid = c.trim().substring("JSESSIONID=".length());
    Session s = sid == null ? null : sessions.get(sid);
    // Idle expiry is checked only when a session's cookie comes back. A cookie that names an
    // expired session gets a new session with expired set, and so does a cookie that names a
    // session this server never issued. Either request is then sent to the timeout page rather
    // than the login form.
    if (s != null && System.currentTimeMillis() - s.lastUsed > sessionMillis) {
      sessions.remove(sid);
      s = null;
    }
    if (s == null) {
      r.expired = sid != null;
      s = new Session();
      sid = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
      sessions.put(sid, s);
      ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
    }
    s.lastUsed = System.currentTimeMillis();
    r.session = s;
    // credentials on the request itself log the session in, as the tracker's own filters do
    if (s.user == null && r.p("os_username") != null && !r.path.equals("/login.jsp") && !r.path.startsWith("/rest/")) {
      User u = data.authenticate(r.p("os_username"), r.p("os_password"), false);
      if (u != null) s.user = u.name;
    }
    r.user = s.user;
    return r;
  }

  private static void parseQuery(String q, Map<String, List<String>> into) {
    if (q == null) return;
    for (String pair : q.split("&")) {
      if (pair.length() == 0) continue;
      int eq = pair.indexOf('=');
      String name = decode(eq < 0 ? pair : pair.substring(0, eq));
      String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
      List<String> vs = into.get(name);
      if (vs == null) into.put(name, vs = new ArrayList<String>());
      vs.add(value);
    }
  }

  private static String decode(String s) {
    try {
      return URLDecoder.decode(s, "UTF-8");
    } catch (Exception e) {
      return s;
    }
  }

  /** Form fields and files of a multipart body; a file part keeps its file name as a field value. */
  private static void parseMultipart(byte[] body, String type, Req r) {
    String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
    String text = new String(body, StandardCharsets.ISO_8859_1);
    for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
      int headEnd = part.indexOf("\r\n\r\n");
      if (headEnd < 0) continue;
      String head = part.substring(0, headEnd);
      String content = part.substring(headEnd + 4);
      if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
      java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
      if (!name.find()) continue;
      java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
      List<String> vs = r.params.get(name.group(1));
      if (vs == null) r.params.put(name.group(1), vs = new ArrayList<String>());
      if (file.find()) {
        if (file.group(1).length() == 0) continue;
        String fileName = new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        vs.add(fileName);
        r.files.put(fileName, content.getBytes(StandardCharsets.ISO_8859_1));
      } else
        vs.add(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
    }
  }

  private static byte[] body(HttpExchange ex) throws IOException {
    InputStream in = ex.getRequestBody();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
    return out.toByteArray();
  }

  /** Reading pages need a logged-in user unless the seed lets anonymous users browse. */
  private boolean readable(Req r) throws IOException {
    if (r.user != null || data.anonymousBrowse) return true;
    if (r.expired) redirect(r, "/secure/SessionTimeoutMessage.jspa");
    else send(r, 200, "text/html", "<html><head><title>Login Required</title></head><body>" + loginForm(r, null,
      r.path) + "<p>You must log in to access this page. <a href=\"/login.jsp\">Log In</a></p></body></html>");
    return false;
  }

  // ---- answers

  void send(Req r, int status, String type, String body) throws IOException {
    send(r.ex, status, type.startsWith("text/") && !type.contains("charset") ? type + ";charset=UTF-8" : type,
      body.getBytes(StandardCharsets.UTF_8));
  }

  void send(Req r, int status, String type, byte[] body) throws IOException {
    send(r.ex, status, type, body);
  }

  private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
    send(ex, status, type + ";charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    OutputStream out = ex.getResponseBody();
    out.write(body);
    out.close();
  }

  void redirect(Req r, String location) throws IOException {
    r.ex.getResponseHeaders().set("Location", r.base + location);
    r.ex.sendResponseHeaders(302, -1);
  }

  void notFound(Req r, String what) throws IOException {
    send(r, 404, "text/html", page("Issue Does Not Exist", "<p><font color=\"cc0000\">The issue " + esc(what)
      + " does not exist.</font></p>"));
  }

  String page(String title, String body) {
    return "<html><head><title>" + esc(title) + "</title></head><body>\n" + body + "\n<div class=\"footer\">"
      + "<span class=\"poweredbymessage\">Powered by <a href=\"http://www.atlassian.com/software/jira\">JIRA</a> "
      + "(" + esc(data.edition) + " Edition, Version: " + esc(data.version) + "-#" + esc(data.build) + ")</span></div>\n</body></html>";
  }

  static String esc(String s) {
    if (s == null) return "";
    StringBuilder b = new StringBuilder();
    for (char c : s.toCharArray())
      b.append(c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : c == '"' ? "&quot;" : String.valueOf(c));
    return b.toString();
  }

  static String url(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8");
    } catch (Exception e) {
      return s;
    }
  }

  String fullName(String user) {
    User u = data.user(user);
    return u == null ? user : u.fullName;
  }

  // ---- login

  private void login(Req r) throws IOException {
    String dest = r.p("os_destination");
    if (r.method.equals("POST")) {
      User u = data.authenticate(r.p("os_username"), r.p("os_password"), true);
      if (u != null) {
        r.session.user = u.name;
        redirect(r, dest == null || !dest.startsWith("/") ? "/secure/Dashboard.jspa" : dest);
        return;
      }
      send(r, 200, "text/html", page("Log In", loginForm(r, "Sorry, your username and password are incorrect - please try again."
        + (data.captchaRequired(r.p("os_username")) ? " Please also enter the word of the captcha image." : ""), dest)));
      return;
    }
    send(r, 200, "text/html", page("Log In", loginForm(r, null, dest)));
  }

  private String loginForm(Req r, String error, String dest) {
    return "<form id=\"login-form\" name=\"loginform\" method=\"post\" action=\"/login.jsp\">"
      + (error == null ? "" : "<div class=\"error\">" + esc(error) + "</div>")
      + "<div class=\"field-group\"><label for=\"login-form-username\">Username</label>"
      + "<input type=\"text\" id=\"login-form-username\" name=\"os_username\" value=\"\"/></div>"
      + "<div class=\"field-group\"><label for=\"login-form-password\">Password</label>"
      + "<input type=\"password\" id=\"login-form-password\" name=\"os_password\" value=\"\"/></div>"
      + "<input type=\"checkbox\" name=\"os_cookie\" value=\"true\"/>"
      + "<input type=\"hidden\" name=\"os_destination\" value=\"" + esc(dest == null ? "/secure/" : dest) + "\"/>"
      + "<input type=\"submit\" name=\"login\" value=\"Log In\"/></form>";
  }

  // ---- projects

  private void browseProjects(Req r) throws IOException {
    StringBuilder b = new StringBuilder("<table class=\"grid\" id=\"projects\"><tr><th>Project</th><th>Key</th><th>Lead</th><th>URL</th></tr>");
    for (Project p : data.projects) {
      String url = p.item.attrs.get("url");
      b.append("<tr><td><a href=\"/browse/").append(esc(p.key)).append("\">").append(esc(p.item.name)).append("</a></td><td>")
        .append(esc(p.key)).append("</td><td><a href=\"/secure/ViewProfile.jspa?name=").append(url(p.lead)).append("\">")
        .append(esc(fullName(p.lead))).append("</a></td><td>")
        .append(url == null ? "" : "<a href=\"" + esc(url) + "\">" + esc(url) + "</a>").append("</td></tr>");
    }
    send(r, 200, "text/html", page("Browse Projects", b.append("</table>").toString()));
  }

  private void browse(Req r, String key) throws IOException {
    Project p = data.projectByKey(key);
    if (p != null) {
      send(r, 200, "text/html", projectPageFor(r, p));
      return;
    }
    Issue i = data.findIssue(key);
    if (i == null && data.movedKeys.containsKey(key.toUpperCase(Locale.US)) && !"rss".equals(r.p("view"))) {
      redirect(r, "/browse/" + data.issueById(data.movedKeys.get(key.toUpperCase(Locale.US))).key + "?rc=1");
      return;
    }
    if (i == null) {
      notFound(r, key);
      return;
    }
    if ("rss".equals(r.p("view"))) {
      List<Issue> one = new ArrayList<Issue>();
      one.add(i);
      sendRss(r, one, 1);
    } else
      send(r, 200, "text/html", issuePage(r, i));
  }

  /** The project page; with the labels report it lists the label fields and their labels. */
  String projectPageFor(Req r, Project p) {
    StringBuilder b = new StringBuilder("<div class=\"projectPanel\">");
    String report = "com.atlassian.jira.plugin.labels:labels-heatmap-project-tab";
    b.append("<a href=\"/browse/").append(esc(p.key)).append("?report=").append(report).append("\">Labels</a>\n");
    String selected = r.p("selected.field");
    for (Item cf : data.customFields) {
      if (!cf.get("type").equals("labels")) continue;
      b.append("<a href=\"/secure/BrowseProject.jspa?id=").append(p.item.id).append("&amp;report=labels&amp;selected.field=")
        .append(esc(cf.id)).append("\">").append(esc(cf.name)).append("</a>\n");
      if (selected != null && !selected.equals(cf.id)) continue;
      List<String> labels = new ArrayList<String>();
      for (Issue i : data.issues)
        if (i.projectId.equals(p.item.id) && i.custom.get(cf.id) != null)
          for (String l : i.custom.get(cf.id))
            if (!labels.contains(l)) labels.add(l);
      for (String l : labels)
        b.append("<a href=\"/secure/IssueNavigator.jspa?reset=true&amp;pid=").append(p.item.id).append("&amp;")
          .append(esc(cf.id)).append('=').append(esc(url(l))).append("\">").append(esc(l)).append("</a>\n");
    }
    b.append("</div><p>Lead: <a href=\"/secure/ViewProfile.jspa?name=").append(url(p.lead)).append("\">")
      .append(esc(fullName(p.lead))).append("</a></p>");
    return page(p.item.name, b.toString());
  }

  // ---- search

  private static final List<String> NOT_SEARCHED = java.util.Arrays.asList("view", "decorator", "navType", "start", "pager/start", "mode",
    "tempMax", "reset", "show", "createNew", "refreshFilter", "summary", "description", "body", "environment", "atl_token");

  /** The navigator's parameters that select issues; the text fields only count with a query. */
  private Map<String, List<String>> searchParams(Req r) {
    Map<String, List<String>> q = new LinkedHashMap<String, List<String>>();
    for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
      String n = e.getKey();
      if (NOT_SEARCHED.contains(n) || n.startsWith("sorter/") || n.startsWith("os_")
        || n.endsWith("Select") && !n.equals("assigneeSelect") && !n.equals("reporterSelect"))
        continue;
      List<String> values = new ArrayList<String>();
      for (String v : e.getValue())
        if (v.length() > 0) values.add(v);
      if (!values.isEmpty()) q.put(n, values);
    }
    for (String f : new String[] {"summary", "description", "body", "environment"})
      if (r.params.containsKey(f) && q.containsKey("query")) q.put(f, r.all(f));
    // absolute date bounds of the search form
    for (String n : new ArrayList<String>(q.keySet()))
      if (n.endsWith(":after") || n.endsWith(":before")) {
        String v = q.remove(n).get(0);
        if (v.length() == 0) continue;
        Date d = TrackerData.parseDay(v, n);
        long offset = d.getTime() + (n.endsWith(":before") ? 86400000L : 0) - System.currentTimeMillis();
        q.put(n.substring(0, n.indexOf(':')) + (n.endsWith(":after") ? ":previous" : ":next"),
          TrackerData.list((offset / 60000) + "m"));
      }
    return q;
  }

  private void rss(Req r, Map<String, List<String>> q) throws IOException {
    List<Issue> found = data.search(q, r.user);
    // servers from 3.7 on page by pager/start, older ones by start
    String startParam = r.p("pager/start") != null ? r.p("pager/start") : r.p("start");
    int start = startParam == null ? 0 : Integer.parseInt(startParam);
    int max = r.p("tempMax") == null ? 1000 : Integer.parseInt(r.p("tempMax"));
    List<Issue> page = found.subList(Math.min(start, found.size()), Math.min(found.size(), start + max));
    sendRss(r, page, found.size());
  }

  private void sendRss(Req r, List<Issue> issues, int total) throws IOException {
    StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"0.92\">\n<channel>\n");
    b.append("<title>").append(esc(data.title)).append("</title><link>").append(esc(r.base)).append("</link>")
      .append("<description>An XML representation of a search request</description><language>en-us</language>\n")
      .append("<issue start=\"0\" end=\"").append(issues.size()).append("\" total=\"").append(total).append("\"/>\n");
    for (Issue i : issues) item(b, r, i);
    send(r, 200, "text/xml", b.append("</channel>\n</rss>\n").toString());
  }

  static String rssDate(Date d) {
    return new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(d);
  }

  private static String cdata(String s) {
    return "<![CDATA[" + (s == null ? "" : s.replace("]]>", "]]]]><![CDATA[>")) + "]]>";
  }

  private void item(StringBuilder b, Req r, Issue i) {
    Project p = data.projectOf(i);
    b.append("<item>\n<title>[").append(esc(i.key)).append("] ").append(esc(i.summary)).append("</title>\n<link>")
      .append(esc(r.base)).append("/browse/").append(esc(i.key)).append("</link>\n<project id=\"").append(p.item.id)
      .append("\" key=\"").append(esc(p.key)).append("\">").append(esc(p.item.name)).append("</project>\n")
      .append("<description>").append(cdata(i.description)).append("</description>\n<environment>")
      .append(cdata(i.environment)).append("</environment>\n<key id=\"").append(i.id).append("\">").append(esc(i.key))
      .append("</key>\n<summary>").append(esc(i.summary)).append("</summary>\n");
    named(b, "type", TrackerData.find(data.types, i.type));
    if (i.parentId != 0)
      b.append("<parent id=\"").append(i.parentId).append("\">").append(esc(data.issueById(i.parentId).key)).append("</parent>\n");
    named(b, "priority", TrackerData.find(data.priorities, i.priority));
    named(b, "status", TrackerData.find(data.statuses, i.status));
    if (i.resolution == null) b.append("<resolution id=\"-1\">Unresolved</resolution>\n");
    else named(b, "resolution", TrackerData.find(data.resolutions, i.resolution));
    named(b, "security", TrackerData.find(p.security, i.security));
    b.append(i.assignee == null ? "<assignee username=\"-1\">Unassigned</assignee>\n" : "<assignee username=\"" + esc(i.assignee)
      + "\">" + esc(fullName(i.assignee)) + "</assignee>\n");
    if (i.reporter != null)
      b.append("<reporter username=\"").append(esc(i.reporter)).append("\">").append(esc(fullName(i.reporter))).append("</reporter>\n");
    b.append("<created>").append(rssDate(i.created)).append("</created>\n<updated>").append(rssDate(i.updated)).append("</updated>\n");
    if (i.resolved != null) b.append("<resolved>").append(rssDate(i.resolved)).append("</resolved>\n");
    if (i.due != null) b.append("<due>").append(rssDate(i.due)).append("</due>\n");
    for (String v : i.versions) b.append("<version>").append(esc(TrackerData.find(p.versions, v).name)).append("</version>\n");
    for (String v : i.fixVersions) b.append("<fixVersion>").append(esc(TrackerData.find(p.versions, v).name)).append("</fixVersion>\n");
    for (String c : i.components) b.append("<component>").append(esc(TrackerData.find(p.components, c).name)).append("</component>\n");
    b.append("<votes>").append(i.voters.size()).append("</votes>\n");
    if (i.originalEstimate != null) time(b, "timeoriginalestimate", i.originalEstimate);
    if (i.estimate != null) time(b, "timeestimate", i.estimate);
    if (i.spent > 0) time(b, "timespent", i.spent);
    b.append("<comments>\n");
    for (Comment c : data.comments(i, r.user)) {
      b.append("<comment id=\"").append(c.id).append("\" author=\"").append(esc(c.author)).append("\" created=\"")
        .append(rssDate(c.created)).append('"');
      if (c.groupLevel != null) b.append(" grouplevel=\"").append(esc(c.groupLevel)).append('"');
      if (c.roleLevel != null) b.append(" rolelevel=\"").append(esc(roleName(c.roleLevel))).append('"');
      b.append('>').append(cdata(c.body)).append("</comment>\n");
    }
    b.append("</comments>\n<issuelinks>\n");
    for (Item t : data.linkTypes) {
      StringBuilder out = new StringBuilder(), in = new StringBuilder();
      for (Link l : data.links) {
        if (!l.type.equals(t.id)) continue;
        if (l.from == i.id) linked(out, data.issueById(l.to));
        if (l.to == i.id) linked(in, data.issueById(l.from));
      }
      if (out.length() == 0 && in.length() == 0) continue;
      b.append("<issuelinktype id=\"").append(t.id).append("\"><name>").append(esc(t.name)).append("</name>");
      if (out.length() > 0) b.append("<outwardlinks description=\"").append(esc(t.get("outward"))).append("\">").append(out).append("</outwardlinks>");
      if (in.length() > 0) b.append("<inwardlinks description=\"").append(esc(t.get("inward"))).append("\">").append(in).append("</inwardlinks>");
      b.append("</issuelinktype>\n");
    }
    b.append("</issuelinks>\n<subtasks>");
    for (Issue s : data.subtasks(i)) b.append("<subtask id=\"").append(s.id).append("\">").append(esc(s.key)).append("</subtask>");
    b.append("</subtasks>\n<attachments>");
    for (Attachment a : i.attachments)
      b.append("<attachment id=\"").append(a.id).append("\" name=\"").append(esc(a.name)).append("\" size=\"").append(a.data.length)
        .append("\" author=\"").append(esc(a.author)).append("\" created=\"").append(rssDate(a.created)).append("\"/>");
    b.append("</attachments>\n<customfields>\n");
    for (Map.Entry<String, List<String>> e : i.custom.entrySet()) {
      Item cf = data.customField(e.getKey());
      b.append("<customfield id=\"").append(esc(cf.id)).append("\" key=\"").append(esc(TrackerData.cfType(cf)))
        .append("\"><customfieldname>").append(esc(cf.name)).append("</customfieldname><customfieldvalues>");
      List<Item> options = cf.children;
      for (String v : e.getValue()) {
        if (cf.get("type").equals("labels")) {
          b.append("<label>").append(esc(v)).append("</label>");
          continue;
        }
        // a date goes out as the feed's other dates do
        if (cf.get("type").equals("datepicker")) v = rssDate(TrackerData.parseDay(v, cf.id));
        Item o = TrackerData.find(options, v);
        b.append("<customfieldvalue").append(o == null ? "" : " key=\"" + o.id + "\"").append('>').append(cdata(v)).append("</customfieldvalue>");
        if (o != null && cf.get("type").equals("cascadingselect")) options = o.children;
      }
      b.append("</customfieldvalues></customfield>\n");
    }
    b.append("</customfields>\n<labels>");
    for (String l : i.labels) b.append("<label>").append(esc(l)).append("</label>");
    b.append("</labels>\n</item>\n");
  }

  private static void named(StringBuilder b, String tag, Item it) {
    if (it != null)
      b.append('<').append(tag).append(" id=\"").append(esc(it.id)).append("\">").append(esc(it.name)).append("</").append(tag).append(">\n");
  }

  private static void time(StringBuilder b, String tag, long seconds) {
    b.append('<').append(tag).append(" seconds=\"").append(seconds).append("\">").append(TrackerData.formatDuration(seconds))
      .append("</").append(tag).append(">\n");
  }

  private static void linked(StringBuilder b, Issue other) {
    b.append("<issuelink><issuekey id=\"").append(other.id).append("\">").append(esc(other.key)).append("</issuekey></issuelink>");
  }

  String roleName(String roleId) {
    Item role = TrackerData.find(data.roles, roleId);
    return role == null ? roleId : role.name;
  }

  /**
   * The issue navigator: the simple search form with its selects, custom field searchers and the
   * date fields (a date that cannot be read shows the expected format), then the result count.
   */
  private void navigator(Req r) throws IOException {
    Map<String, List<String>> q = new LinkedHashMap<String, List<String>>();
    StringBuilder errors = new StringBuilder();
    StringBuilder b = new StringBuilder("<form name=\"issue-filter\" action=\"IssueNavigator.jspa\" method=\"get\">\n");
    String pid = r.p("pid");
    Project only = pid == null ? null : data.project(pid);
    List<Project> ps = only == null ? data.projects : java.util.Collections.singletonList(only);
    b.append("<div class=\"field-group\"><label for=\"searcher-pid\">Project</label><select name=\"pid\" id=\"searcher-pid\" multiple=\"multiple\">");
    for (Project p : data.projects) b.append(option(p.item.id, p.item.name, only == p));
    b.append("</select></div>\n<div class=\"field-group\"><label for=\"searcher-type\">Issue Type</label><select name=\"type\" id=\"searcher-type\" multiple=\"multiple\">")
      .append(option("", "Any", false)).append(option("-2", "Standard Issue Types", false));
    for (Item t : data.types) if (!data.isSubtaskType(t.id)) b.append(option(t.id, t.name, false));
    b.append(option("-3", "Sub-Task Issue Types", false));
    for (Item t : data.types) if (data.isSubtaskType(t.id)) b.append(option(t.id, t.name, false));
    b.append("</select></div>\n");
    List<Item> components = new ArrayList<Item>(), versions = new ArrayList<Item>();
    for (Project p : ps) {
      components.addAll(p.components);
      versions.addAll(p.versions);
    }
    selectGroup(b, "component", "Components", components, true);
    selectGroup(b, "version", "Affects Versions", versions, true);
    selectGroup(b, "fixfor", "Fix For", versions, true);
    selectGroup(b, "status", "Status", data.statuses, true);
    selectGroup(b, "priority", "Priority", data.priorities, true);
    List<Item> res = new ArrayList<Item>();
    res.add(new Item("-1", "Unresolved"));
    res.addAll(data.resolutions);
    selectGroup(b, "resolution", "Resolutions", res, true);
    for (String[] date : new String[][] {{"created", "Created"}, {"updated", "Updated"}, {"duedate", "Due Date"}, {"resolutiondate", "Resolved"}})
      for (String side : new String[] {"after", "before"}) {
        String name = date[0] + ":" + side;
        String v = r.p(name);
        String error = "";
        if (v != null && v.length() > 0) {
          try {
            TrackerData.parseDay(v, name);
          } catch (TrackerException e) {
            error = "<div class=\"error\">Invalid date format. Please enter the date in the format \"d/MMM/yy\".</div>";
            errors.append(error);
          }
        }
        b.append("<div class=\"field-group\"><label for=\"").append(name).append("\">").append(date[1]).append(" (").append(side)
          .append(")</label><input type=\"text\" name=\"").append(name).append("\" id=\"").append(name).append("\" value=\"")
          .append(esc(v)).append("\"/>").append(error).append("</div>\n");
      }
    b.append("<div id=\"navigator-filter-subheading-customfields\">\n");
    for (Item cf : data.customFields) {
      if (cf.attrs.get("project") != null && only != null && !cf.get("project").equals(only.item.id)) continue;
      String kind = cf.get("type");
      b.append("<div class=\"field-group\"><label for=\"").append(esc(cf.id)).append("\">").append(esc(cf.name)).append("</label>");
      if (kind.equals("select") || kind.equals("multiselect")) {
        // a select searcher's options carry their text as the value
        b.append("<select name=\"").append(esc(cf.id)).append("\" id=\"").append(esc(cf.id)).append("\" multiple=\"multiple\">");
        for (Item o : cf.children) b.append(option(o.name, o.name, false));
        b.append("</select>");
      } else if (kind.equals("cascadingselect")) {
        // the parents, then the children of each parent after a "-1" that opens its group
        b.append("<select name=\"").append(esc(cf.id)).append("\" id=\"").append(esc(cf.id)).append("\">").append(option("-1", "None", false));
        for (Item o : cf.children) b.append(option(o.id, o.name, false));
        b.append("</select><select name=\"").append(esc(cf.id)).append(":1\" id=\"").append(esc(cf.id)).append(":1\">")
          .append(option("-1", "Any", false));
        for (Item o : cf.children) {
          b.append(option("-1", "Any", false));
          for (Item c : o.children) b.append(option(c.id, c.name, false));
        }
        b.append("</select>");
      } else if (kind.equals("datepicker")) {
        for (String side : new String[] {"after", "before", "previous", "next"}) {
          String name = cf.id + ":" + side, v = r.p(name);
          if (side.equals("after") || side.equals("before"))
            b.append("<label for=\"").append(esc(name)).append("\">").append(esc(cf.name)).append(" (").append(side).append(")</label>");
          b.append("<input type=\"text\" name=\"").append(esc(name)).append("\" id=\"").append(esc(name)).append("\"/>");
          if (v != null && v.length() > 0 && (side.equals("after") || side.equals("before"))) {
            try {
              TrackerData.parseDay(v, name);
            } catch (TrackerException e) {
              String error = "<div class=\"error\">Invalid date format. Please enter the date in the format \"d/MMM/yy\".</div>";
              b.append(error);
              errors.append(error);
            }
          }
        }
        b.append("<fieldset class=\"hidden datepicker-params\"><input title=\"showsTime\" value=\"false\"/></fieldset>");
      } else if (kind.equals("userpicker"))
        b.append("<input type=\"text\" name=\"").append(esc(cf.id)).append("\" id=\"").append(esc(cf.id)).append("\"/>")
          .append("<input type=\"hidden\" name=\"").append(esc(cf.id)).append("Select\" id=\"").append(esc(cf.id)).append("Select\"/>");
      else
        b.append("<input type=\"text\" name=\"").append(esc(cf.id)).append("\" id=\"").append(esc(cf.id)).append("\"/>");
      b.append("<div class=\"fieldDescription\">").append(esc(cf.get("description"))).append("</div></div>\n");
    }
    b.append("</div>\n<div id=\"navigator-filter-subheading-issueattributes\"><div class=\"field-group\"><label for=\"searcher-labels\">Labels</label>"
      + "<input type=\"text\" name=\"labels\" id=\"searcher-labels\"/></div></div>\n</form>\n");
    if (errors.length() == 0) {
      q = searchParams(r);
      List<Issue> found = data.search(q, r.user);
      int max = Math.min(found.size(), r.p("tempMax") == null ? 50 : Integer.parseInt(r.p("tempMax")));
      b.append("<div class=\"results-count\">Displaying issues <strong>").append(found.isEmpty() ? 0 : 1).append("</strong> to <strong>")
        .append(max).append("</strong> of <strong>").append(found.size()).append("</strong> matching issues.</div>\n<table id=\"issuetable\">");
      for (Issue i : found.subList(0, max))
        b.append("<tr><td><a href=\"/browse/").append(esc(i.key)).append("\">").append(esc(i.key)).append("</a></td><td>")
          .append(esc(i.summary)).append("</td></tr>");
      b.append("</table>");
    }
    send(r, 200, "text/html", page("Issue Navigator", b.toString()));
  }

  static String option(String value, String text, boolean selected) {
    return "<option value=\"" + esc(value) + "\"" + (selected ? " selected=\"selected\"" : "") + ">" + esc(text) + "</option>";
  }

  private static void selectGroup(StringBuilder b, String name, String label, List<Item> items, boolean multiple) {
    b.append("<div class=\"field-group\"><label for=\"searcher-").append(name).append("\">").append(label).append("</label><select name=\"")
      .append(name).append("\" id=\"searcher-").append(name).append('"').append(multiple ? " multiple=\"multiple\"" : "").append('>');
    for (Item i : items) b.append(option(i.id, i.name, false));
    b.append("</select></div>\n");
  }

  // ---- the issue page

  String issuePage(Req r, Issue i) {
    Project p = data.projectOf(i);
    StringBuilder b = new StringBuilder();
    b.append("<h1><a href=\"/browse/").append(esc(i.key)).append("\">").append(esc(i.key)).append("</a> ").append(esc(i.summary)).append("</h1>\n");
    b.append("<table id=\"issuedetails\">\n");
    row(b, "Project:", "<a href=\"/browse/" + esc(p.key) + "\">" + esc(p.item.name) + "</a>");
    if (i.parentId != 0) {
      Issue parent = data.issueById(i.parentId);
      row(b, "Parent:", "<a href=\"/browse/" + esc(parent.key) + "\">" + esc(parent.key) + "</a>");
    }
    row(b, "Type:", esc(nameOf(data.types, i.type)));
    row(b, "Status:", esc(nameOf(data.statuses, i.status)));
    row(b, "Priority:", esc(nameOf(data.priorities, i.priority)));
    row(b, "Resolution:", i.resolution == null ? "Unresolved" : esc(nameOf(data.resolutions, i.resolution)));
    row(b, "Assignee:", i.assignee == null ? "Unassigned" : userLink(i.assignee));
    row(b, "Reporter:", i.reporter == null ? "" : userLink(i.reporter));
    row(b, "Votes:", "<a href=\"/secure/ViewVoters!default.jspa?id=" + i.id + "\">" + i.voters.size() + "</a>");
    row(b, "Watchers:", "<a href=\"/secure/ManageWatchers!default.jspa?id=" + i.id + "\">" + i.watchers.size() + "</a>");
    b.append("</table>\n<div id=\"description\">").append(esc(i.description)).append("</div>\n<ul class=\"operations\">");
    if (r.user != null) {
      String token = "atl_token=" + esc(tokenOf(r)) + "&amp;";
      b.append("<li><a href=\"/secure/VoteOrWatchIssue.jspa?").append(token).append("id=").append(i.id).append("&amp;watch=")
        .append(i.watchers.contains(r.user) ? "unwatch\">Stop Watching" : "watch\">Watch").append("</a></li>");
      if (!r.user.equals(i.reporter))
        b.append("<li><a href=\"/secure/VoteOrWatchIssue.jspa?").append(token).append("id=").append(i.id).append("&amp;vote=")
          .append(i.voters.contains(r.user) ? "unvote\">Remove Vote" : "vote\">Vote").append("</a></li>");
      b.append("<li><a href=\"/secure/AddComment!default.jspa?id=").append(i.id).append("\">Comment</a></li>")
        .append("<li><a href=\"/secure/LinkExistingIssue!default.jspa?id=").append(i.id).append("\">Link</a></li>")
        .append("<li><a href=\"/secure/ManageAttachments.jspa?id=").append(i.id).append("\">Attachments</a></li>");
    }
    b.append("</ul>\n<div id=\"issue_actions_container\">\n");
    for (Comment c : data.comments(i, r.user)) {
      b.append("<div id=\"comment-").append(c.id).append("\" class=\"issue-data-block\">").append(userLink(c.author))
        .append(" added a comment - ").append(esc(rssDate(c.created)));
      if (r.user != null && mayChange(c.author, r.user))
        b.append(" <a href=\"/secure/EditComment!default.jspa?id=").append(i.id).append("&amp;commentId=").append(c.id)
          .append("\">Edit</a> <a href=\"/secure/DeleteComment!default.jspa?id=").append(i.id).append("&amp;commentId=")
          .append(c.id).append("\">Delete</a>");
      b.append("<div class=\"action-body\">").append(esc(c.body)).append("</div></div>\n");
    }
    b.append("</div>\n");
    return page("[#" + i.key + "] " + i.summary, b.toString());
  }

  private static void row(StringBuilder b, String label, String value) {
    b.append("<tr><td>").append(label).append("</td><td>").append(value).append("</td></tr>\n");
  }

  boolean mayChange(String author, String user) {
    return soap.mayChange(author, user);
  }

  String userLink(String user) {
    return "<a href=\"/secure/ViewProfile.jspa?name=" + url(user) + "\">" + esc(fullName(user)) + "</a>";
  }

  static String nameOf(List<Item> items, String id) {
    Item it = TrackerData.find(items, id);
    return it == null ? "" : it.name;
  }

  /** The session's form token, as the tracker puts into its action links. */
  static String tokenOf(Req r) {
    // The token is the session object's identity hash in hex, so it stays the same for the whole
    // session and is never stored; the real tracker's form token is a random value.
    return Integer.toHexString(System.identityHashCode(r.session));
  }
}
