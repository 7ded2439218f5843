/*
 * Runs a post-action task in one session: converts the task's items to a list, lets the link
 * manager update links through the session's sink, then commits; an interrupt is rethrown
 * unchecked.
 */
package app.issue;

import java.util.List;

import org.almworks.util.RuntimeInterruptedException;

class PostActionWorker implements Task {
  final PostActionTask task;

  PostActionWorker(PostActionTask task) {
    this.task = task;
  }

  public void execute() {
    try {
      IssueSession session = task.target.openSession();
      ArtifactSink sink = session.getSink(task.listener);
      List list = CreateRequest.CONVERTER.collectList(task.items);
      task.owner.links.linkManager.updateFromList(sink, list, task.relation, task.context);
      session.commit();
    } catch (InterruptedException e) {
      throw new RuntimeInterruptedException(e);
    }
  }
}
