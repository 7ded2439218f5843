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
}
