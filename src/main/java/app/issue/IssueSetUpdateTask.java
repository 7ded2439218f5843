/*
 * Applies a link manager operation to a set of issue references inside one committed session,
 * optionally selects the target issue afterwards, and releases a completion handle whatever
 * happens.
 */
package app.issue;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;

class IssueSetUpdateTask implements Runnable {
  final List issues;
  final Factory session;
  final IssueFieldContext store;
  final Artifact issue;
  final UpdateOptions options;
  final ItemDescriptor linkService;
  final CancellableTask completion;
  final UpdateCoordinator owner;

  IssueSetUpdateTask(UpdateCoordinator owner, List list, Factory session, IssueFieldContext store, Artifact issue, UpdateOptions options,
    ItemDescriptor linkService, CancellableTask completion)
  {
    this.owner = owner;
    this.issues = list;
    this.session = session;
    this.store = store;
    this.issue = issue;
    this.options = options;
    this.linkService = linkService;
    this.completion = completion;
  }

  @Override
  public void run() {
    try {
      // The hash set drops duplicate references, and descriptors whose reference is null are
      // skipped.
      HashSet set = Collections15.hashSet();
      for (Iterator iterator = issues.iterator(); iterator.hasNext();) {
        ItemDescriptor source = (ItemDescriptor)iterator.next();
        FieldValue artifact = source.getReference();
        if (artifact != null)
          set.add(artifact);
      }
      IssueSession issueSession = session.openSession();
      // The sink is taken for the target issue with the LOCAL flag, and nothing is persisted until
      // commit on the next line.
      store.linkManager.applyToSet(issueSession, issueSession.getSink(issue, Flags.LOCAL), set);
      issueSession.commit();

      if (options.isEnabled())
        linkService.getView().select(issue.getId());
    } finally {
      // Released in finally so the completion is signalled even when collecting, linking or
      // committing throws.
      completion.release();
    }
  }
}
