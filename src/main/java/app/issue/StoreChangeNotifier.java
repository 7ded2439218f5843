package app.issue;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * Tells session change listeners of each commit to the local store, with the items it wrote.
 */
public class StoreChangeNotifier {
  private final SubTasksTree owner;

  StoreChangeNotifier(SubTasksTree owner) {
    this.owner = owner;
  }

  public void addListener(Lifespan life, final SessionChangeAdapter listener) {
    owner.factory.addListener(life, new CommitCallback() {
      public void committed(IssueSession session) {
        listener.onChanged(session, Collections15.hashSet(session.getItems()), ChangeOperation.COMMIT);
      }
    });
  }
}
