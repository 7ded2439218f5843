package app.issue;

import org.almworks.util.TypedKey;

public interface JiraContext extends ComponentContext {

  /**
   * Interface fields are implicitly public static final; this key has the Logger type that
   * getAttribute takes.
   */
  Logger CONTEXT_KEY = Logger.create("jiracontext");

  void setWriter(ConfigStore writer);

  JiraClient getClient(DownloadType type);

  IssuePrototypeContext getUser();

  IssueSource getSettings();

  IssueFieldContext getContainer();

  /**
   * Drops what the connection knows of the server's dependencies, so the next sync loads them anew.
   */
  void resetDependencies();

  /**
   * The store of revisions that the connection reads them from, or null when it keeps none and
   * they are cached.
   */
  RevisionStore getRevisionStore();

  /**
   * The context of the connection's own item.
   */
  IssueContext getRoot();

  ConfigStore getWriter();

  IssueSyncJob createPanel(Environment request, LoadCallback2 callback, JiraClient client,
      LinkVisitor filter);

  ContentSource getSorter();

  CustomFieldManager getRequestState();

  Object getAttribute(TypedKey context);

  JiraDependencyCache getPageState();

  IssueStore getDisplayOptions();

  Artifact getIssue();

  ComponentPair getErrors();

  IssueLookup getLinks();

  IntFilter getFieldMap();

  LiteSearchLoader getPermissions();

  JiraVersion2 getNavigator();

  TimeSpentCache getFormatter();

  /**
   * Holds the connection's ConnectionState.
   */
  ConnectionStatus getConnectionState();

  /**
   * The number of users that the connection knows.
   */
  UserCounts getCounters();

  /**
   * The client that downloads issue details, whose state tells whether it logs in.
   */
  JiraClient getSession();
}
