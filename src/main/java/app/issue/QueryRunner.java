package app.issue;

final class QueryRunner implements ClientFactory, TextMatcher {
  final ColumnFilter owner;
  final JiraConnection2 query;

  QueryRunner(JiraConnection2 query, ColumnFilter owner) {
    this.query = query;
    this.owner = owner;
  }

  /**
   * Never fills in credentials. It schedules a relogin in the background and reports failure at
   * once.
   */
  public boolean matches(StringBuffer user, StringBuffer pass, boolean[] remember, AuthException info) {
    BackgroundExecutor.SHARED.execute(new ReloginTask(this, info));
    return false;
  }

  public JiraClient createClient() {
    ClientOptions opt = new ClientOptions();
    return (JiraClient) ClientBuilder.create(query, query.settings, owner, opt, this)
      .build();
  }

  public Object get() {
    return createClient();
  }
}
