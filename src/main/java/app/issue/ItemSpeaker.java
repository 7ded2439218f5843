package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * The listeners of one stored item. A listener is added within a store session and runs once, in
 * the session that next writes the item, with the item open for writing.
 */
public class ItemSpeaker {
  private static final Map speakers = Collections15.hashMap();

  private final List listeners = Collections15.arrayList();
  private final List sessions = Collections15.arrayList();

  /**
   * The item's speaker; null when it has none and create is false.
   */
  public static synchronized ItemSpeaker of(Artifact item, boolean create) {
    Long id = Long.valueOf(item.getId());
    ItemSpeaker speaker = (ItemSpeaker) speakers.get(id);
    if (speaker == null && create) {
      speaker = new ItemSpeaker();
      speakers.put(id, speaker);
    }
    return speaker;
  }

  public synchronized void addListener(IssueSession session, ActionHandler listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
      sessions.add(session);
    }
  }

  /**
   * Runs and drops the item's listeners that were added in another session; the store calls it
   * when a session writes the item.
   */
  public static void itemWritten(ArtifactSink item, IssueSession session) {
    ItemSpeaker speaker = of(item, false);
    if (speaker == null)
      return;
    List copy = Collections15.arrayList();
    synchronized (speaker) {
      for (int i = speaker.listeners.size() - 1; i >= 0; i--) {
        if (speaker.sessions.get(i) != session) {
          copy.add(0, speaker.listeners.remove(i));
          speaker.sessions.remove(i);
        }
      }
    }
    for (Iterator ii = copy.iterator(); ii.hasNext();)
      ((ActionHandler) ii.next()).handle(item, session);
  }
}
