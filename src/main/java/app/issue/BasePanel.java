package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * A foldable section of the issue view. Its folded state is kept in the section's settings, and
 * the views that show it are told to redraw it on refresh.
 */
public abstract class BasePanel {
  private static final String FOLDED_KEY = "folded";

  private final LinkSource settings;
  private final List listeners = Collections15.arrayList();

  protected BasePanel(LinkSource settings) {
    this.settings = settings;
  }

  public boolean isFolded() {
    return settings.getFlag(FOLDED_KEY, false);
  }

  public void addListener(Refreshable listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  public void refresh() {
    List copy;
    synchronized (listeners) {
      copy = Collections15.arrayList(listeners);
    }
    for (Iterator ii = copy.iterator(); ii.hasNext();)
      ((Refreshable) ii.next()).refresh();
  }
}
