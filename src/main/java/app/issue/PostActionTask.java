/*
 * Runs the owner's post-link work off the caller's thread. It makes up to five tries with a
 * PostActionWorker built from this task, then queries results for the listener when the link
 * option is set.
 */
package app.issue;

import java.util.List;

class PostActionTask implements Runnable {
  final Factory target;
  final FieldValue listener;
  final List items;
  final LinkDirection relation;
  final IssueStore context;
  final LinkOptions condition;
  final IssueSource issue;
  final CancellableTask callback;
  final InboundLinkAction owner;

  PostActionTask(InboundLinkAction owner, Factory target, FieldValue listener, List items, LinkDirection relation, IssueStore context, LinkOptions condition, IssueSource issue, CancellableTask callback) {
    this.owner = owner;
    this.target = target;
    this.listener = listener;
    this.items = items;
    this.relation = relation;
    this.context = context;
    this.condition = condition;
    this.issue = issue;
    this.callback = callback;
  }

  @Override
  public void run() {
    try {
      FieldUtils.runWithRetries(5, new PostActionWorker(this), this.context.updateTask);
      if (this.condition.isSet())
        this.issue.queryResultsFor(this.listener);
    } finally {
      // The release is in finally, so the callback is freed even when the retries or the query
      // throw.
      this.callback.release();
    }
  }
}
