package app.issue;

import java.util.List;

/**
 * What a loader has loaded so far: the items, and whether loading is over.
 */
public class LoadedData {
  private final List items;
  private final boolean done;

  public LoadedData(List items, boolean done) {
    this.items = items;
    this.done = done;
  }

  public List getItems() {
    return items;
  }

  public boolean isDone() {
    return done;
  }
}
