package app.issue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import org.almworks.util.TypedKey;

import trackerstub.TrackerServer;

/**
 * The program as a test runs it: the stand-in tracker server on a free port of this machine
 * (started once for all tests), and the program started in a fresh folder, with a connection to
 * that server made the way the settings dialog saves one.
 */
class RunningProgram {
  private static String serverUrl;

  static synchronized String serverUrl() throws Exception {
    if (serverUrl == null) {
      int port;
      try (ServerSocket socket = new ServerSocket(0)) {
        port = socket.getLocalPort();
      }
      TrackerServer.main(new String[] {String.valueOf(port), "stubs/trackerstub/seed.xml"});
      serverUrl = "http://localhost:" + port;
    }
    return serverUrl;
  }

  /**
   * A stand-in server of its own, for a test that needs the seeded data untouched by the others or
   * changed by the edit.
   */
  static String newServer(UnaryOperator<String> seedEdit) throws Exception {
    String seed = new String(Files.readAllBytes(new File("stubs/trackerstub/seed.xml").toPath()), StandardCharsets.UTF_8);
    File file = new File(newFolder(), "seed.xml");
    Files.write(file.toPath(), seedEdit.apply(seed).getBytes(StandardCharsets.UTF_8));
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    TrackerServer.main(new String[] {String.valueOf(port), file.getPath()});
    return "http://localhost:" + port;
  }

  static File newFolder() throws IOException {
    return Files.createTempDirectory("issueclient").toFile();
  }

  /**
   * Settings of a connection to the stand-in server as the user, whose password is the name.
   */
  static LinkSource connectionSettings(String user) throws Exception {
    LinkSource values = new LinkSource();
    values.setString("baseURL", serverUrl());
    values.setString("providerName", "Stand-in");
    values.setFlag("authenticate", true);
    values.setString("username", user);
    PasswordCodec.setPassword(values, user);
    return values;
  }

  /**
   * Saves a new connection through the workspace and gives the connection that it opened.
   */
  static IssueSource connect(Main main, String id, String user) throws Exception {
    return connect(main, id, user, serverUrl());
  }

  /**
   * Saves a new connection to the server at the address through the workspace and gives the
   * connection that it opened.
   */
  static IssueSource connect(Main main, String id, String user, String url) throws Exception {
    LinkSource settings = connectionSettings(user);
    settings.setString("baseURL", url);
    main.getWorkspace().updateConfiguration(id, settings);
    return (IssueSource) main.getWorkspace().findConnection(id);
  }

  /**
   * Waits (at most 20 seconds) until the connection's first sync is done: the connection keeps its
   * sync state once a sync has finished.
   */
  static IssueSource awaitSync(IssueSource source) throws InterruptedException {
    JiraConnection connection = (JiraConnection) source.getConnection();
    for (long end = System.currentTimeMillis() + 20000; connection.getSyncState().isEmpty() && System.currentTimeMillis() < end;)
      Thread.sleep(100);
    return source;
  }

  private static Main started;

  /**
   * The program started once for the tests that need it up (its tasks refuse to run before).
   */
  static synchronized Main started() throws Exception {
    if (started == null)
      started = Main.start(newFolder());
    return started;
  }

  /**
   * A client of the stand-in server logged in as the user, set up as a connection sets up its
   * client.
   */
  static JiraClient client(String user) throws Exception {
    JiraClient client = new JiraClient(serverUrl(), false, user, user, new RemoteSettings(), JiraConnector.getUserAgent());
    client.setCredentials(FormatSettings.DEFAULT, ReaderOptions.DEFAULT);
    return client;
  }

  /**
   * Opens the issue's page address through the connection, as a followed link does, and gives the
   * issue once it is loaded into the store.
   */
  static ArtifactValue open(IssueSource source, String key) throws Exception {
    load(source.loaderFor(serverUrl() + "/browse/" + key));
    return source.findIssueByKey(key);
  }

  /**
   * Runs the loader into a view of its own and waits until it is done.
   */
  static void load(Loader loader) throws Exception {
    final Map attributes = new HashMap();
    LoadingView view = new LoadingView() {
      public void startLoading(FieldValue item) {
      }

      public void stopLoading(FieldValue item) {
      }

      public Object getAttribute(TypedKey attribute) {
        return attributes.get(attribute);
      }

      public Object setAttribute(TypedKey attribute, Object value) {
        return attributes.put(attribute, value);
      }

      public void setLabel(String label) {
      }
    };
    loader.load(view);
    for (int i = 0; i < 200 && !loader.getData(view).isDone(); i++)
      Thread.sleep(50);
  }

  /**
   * A new issue of the project and type made on the stand-in server by an upload, as the program
   * uploads an issue created locally; gives its key.
   */
  static String createIssue(JiraClient client, String project, int projectId, int type, String summary) {
    ChangeTracker create = new ChangeTracker();
    create.setSubmitted(true);
    create.getChangeSet().setValue(IssueField.PROJECT, project);
    create.getChangeSet().setValue(IssueField.PROJECT_ID, projectId);
    create.getChangeSet().setValue(IssueField.TYPE_ID, type);
    create.getChangeSet().setValue(IssueField.SUMMARY, summary);
    client.processIssue(create, new Progress(), client.getState(), null);
    return create.getToken();
  }

  /**
   * An upload of changes to the existing issue of that key.
   */
  static ChangeTracker change(String key) {
    ChangeTracker change = new ChangeTracker();
    change.setToken(key);
    return change;
  }
}
