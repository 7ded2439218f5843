package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * Collects what a series of store updates did: the items they wrote and the newest write counter
 * they reached. An update's result may come as the item, as the pair of the stored value and its
 * write counter that the store returns, as a write counter, or as a committed session.
 */
public class ChangeSet2 implements CommitCallback {
  private final List items = Collections15.arrayList();
  private Wcn newest;

  public synchronized void add(Object result) {
    if (result instanceof Pair) {
      Pair pair = (Pair) result;
      add(pair.getFirst());
      add(pair.getSecond());
    } else if (result instanceof Wcn) {
      Wcn wcn = (Wcn) result;
      if (newest == null || wcn.compareTo(newest) > 0)
        newest = wcn;
    } else if (result instanceof UpdateResult) {
      items.addAll(((UpdateResult) result).getItems());
    } else if (result instanceof ArtifactValue) {
      items.add(((ArtifactValue) result).getFieldValue());
    } else if (result != null) {
      items.add(result);
    }
  }

  public void committed(IssueSession session) {
    add(session.getResult());
  }

  /**
   * The items written so far.
   */
  public synchronized UpdateResult toDelta() {
    return new UpdateResult(items);
  }

  /**
   * The newest write counter reached, or null when nothing was written.
   */
  public synchronized Wcn build() {
    return newest;
  }
}
