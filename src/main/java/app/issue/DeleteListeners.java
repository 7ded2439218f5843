/*
 * Keeps the listeners of deleted issues and tells each one in turn.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners told of deleted issues, in the order added.
 */
public class DeleteListeners {
  /**
   * The copy-on-write list lets a listener add or remove listeners while firing; the running loop
   * goes on over the list as it was when it began.
   */
  private final List listeners = new CopyOnWriteArrayList();

  public void add(DeleteListener listener) {
    listeners.add(listener);
  }

  public void remove(DeleteListener listener) {
    listeners.remove(listener);
  }

  public void fireDeleted(EventContext context, ArtifactSink issue, IssueSession session) {
    for (Iterator ii = listeners.iterator(); ii.hasNext();)
      ((DeleteListener) ii.next()).deleted(context, issue, session);
  }
}
