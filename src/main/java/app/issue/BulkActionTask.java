package app.issue;

import java.util.Collection;
import java.util.Iterator;

import org.almworks.util.RuntimeInterruptedException;

/**
 * Deletes every item in one shared session, then commits once and hands the session to the
 * completion callback.
 */
class BulkActionTask implements Task {
  final IssueStore owner;
  final Collection items;
  final Artifact source;
  final IssueValueProvider resolver;
  final ChangeSet2 completion;

  BulkActionTask(IssueStore owner, Collection items, Artifact source, IssueValueProvider resolver, ChangeSet2 completion) {
    this.owner = owner;
    this.items = items;
    this.source = source;
    this.resolver = resolver;
    this.completion = completion;
  }

  public void execute() {
    IssueSession session = owner.beginTransaction();
    for (Iterator it = items.iterator(); it.hasNext();) {
      Artifact item = (Artifact) it.next();
      ArtifactValue value = item.getHistory().getCurrent();
      assert FieldUtils.equal(source, (Artifact) value.get(IssueAttributes.SOURCE, Artifact.class)) : item + " " + source + " " + resolver;
      Object v = resolver.readValue(value);
      // Items with no resolved value are skipped, so they are neither locked nor deleted.
      if(v == null) continue;
      try {
        // the value stays locked while the item is deleted
        owner.lockInterruptibly(source, v);
        try {
          session.getSink(item, Flags.MANUAL).delete();
        } finally {
          owner.unlock(source, v);
        }
      } catch (InterruptedException e) {
        throw new RuntimeInterruptedException(e);
      }
    }
    session.commit();
    completion.committed(session);
  }
}
