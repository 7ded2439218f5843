package app.issue;

final class QueryRunner implements ClientFactory, TextMatcher {
  final ColumnFilter owner;
  final JiraConnection2 query;

  QueryRunner(JiraConnection2 query, ColumnFilter owner) {
    this.query = query;
    this.owner = owner;
  }

  /**
   * Never fills in credentials. It has the failed login shown on the event thread and reports
   * failure at once.
   */
  public boolean matches(StringBuffer user, StringBuffer pass, boolean[] remember, AuthException info) {
    BackgroundExecutor.EXECUTOR.execute(new LoginTestTask(this, info));
    return false;
  }

  public JiraClient createClient() {
    RemoteSettings opt = new RemoteSettings();
    return new RemoteClientFactory(query, query.pluginContext, opt, owner, this)
      .createClient();
  }

  public Object create() {
    return createClient();
  }
}
