/*
 * Starts an issue sync for the owner's query. It creates the sync job parser, builds the sync
 * through query.createPanel, and puts its progress under the owner's progress before calling
 * startSync.
 */
package app.issue;

class ShowDialogAction implements Runnable {
  final JiraClient client;
  final QuerySyncTask owner;

  ShowDialogAction(QuerySyncTask owner, JiraClient client) {
    this.owner = owner;
    this.client = client;
  }


  public void run() {
    LinkVisitor parser = owner.createSyncJob();
    IssueSyncJob syncIssues =
      owner.query.createPanel(owner.environment, owner.listener, client, parser);
    owner.progress.addChild(syncIssues.createProgress());
    syncIssues.startSync();
  }
}
