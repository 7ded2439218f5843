/*
 * Abstract task that synchronizes one query: doRun marks progress working, gets an
 * immediate-download client from the connection, and runs a ShowDialogAction with it on the
 * background executor.
 */
package app.issue;

public abstract class QuerySyncTask extends Matcher2 {
  private final String queryText;

  final JiraConnection query;

  final ComponentVisitor session;

  final CreateIssueListener listener = new CreateIssueListener(this);

  public QuerySyncTask(String query, JiraContext cx, ComponentVisitor session) {
    super(new Environment());
    this.queryText = query;
    // A context that is not a JiraConnection fails this cast with ClassCastException.
    this.query = (JiraConnection) cx;
    this.session = session;
  }

  public String getDescription() {
    return "Synchronizing query " + queryText;
  }

  protected void doRun() {
    progress.setState(TaskState.WORKING);
    JiraClient client;
    try {
      client = query.getClient(DownloadType.IMMEDIATE_DOWNLOAD);
    } catch (NotConfiguredException e) {
      progress.setState(TaskState.FAILED);
      return;
    }
    BackgroundExecutor.execute(this, new ShowDialogAction(this, client));
  }

  /**
   * Starts loading; the result fills in as the issues arrive.
   */
  public void load() {
    doRun();
  }

  protected abstract LinkVisitor createSyncJob();

  public JiraConnection getQuery() {
    return query;
  }
}
