/*
 * Prepares and refreshes the owner, then syncs the owner's scope. When reindexArtifacts is set, it
 * also queries the items in the scope's project whose STATE equals 3 and queues a
 * ReloadArtifactTask for each with 5.
 */
package app.issue;

import java.util.List;

class ReindexTask implements Runnable {
  final boolean reindexArtifacts;
  final JiraConnection owner;

  ReindexTask(JiraConnection owner, boolean reindexArtifacts) {
    this.owner = owner;
    this.reindexArtifacts = reindexArtifacts;
  }

  @Override
  public void run() {
    owner.prepare();
    owner.refresh();
    IssueScope scope = IssueScope.of(owner.getScope());
    ((SyncController) owner.syncProvider.get()).performSync(scope, null);
    if (reindexArtifacts) {
      Factory context = (Factory) owner.getValue(Factory.ROLE);
      CommandFactory cf = context.getCommandFactory();
      Expression q = cf.and(
        cf.equalTo(IssueAttributes.PROJECT, owner.getScope().getProjectId(), true),
        cf.equalTo(IssueAttributes.STATE, 3, false)
      );
      final List deleted = context.getQuery().filter(q).toList();
      for (ArtifactValue artifact : (List<ArtifactValue>) deleted) {
        FieldUtils.submit(5, new ReloadArtifactTask(this, context, artifact));
      }
    }
  }
}
