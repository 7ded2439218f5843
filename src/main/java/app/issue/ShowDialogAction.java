package app.issue;

class ShowDialogAction implements Procedure {
  final JiraClient client;
  final QuerySyncTask owner;

  ShowDialogAction(QuerySyncTask owner, JiraClient client) {
    this.owner = owner;
    this.client = client;
  }


  /**
   * Progress is registered before startSync, so it covers the whole run.
   */
  public void execute() {
    LinkVisitor parser = owner.createSyncJob();
    IssueSyncJob syncIssues =
      ((QuerySyncTask)owner).query.createJob(owner.session, owner.listener, client, parser);
    owner.progress.add(syncIssues.createProgress());
    syncIssues.startSync();
  }
}
