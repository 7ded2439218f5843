package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * Lists the items that each link type offers, in the order of the link types, and shows them in
 * the viewer.
 */
abstract class AbstractTaskLister {
  private final ItemViewer viewer;

  protected AbstractTaskLister(ItemViewer viewer) {
    this.viewer = viewer;
  }

  public void list(List links) {
    List items = Collections15.arrayList();
    int index = 0;
    for (Iterator ii = links.iterator(); ii.hasNext(); index++) {
      ArtifactLink link = (ArtifactLink) ii.next();
      items.addAll(collectItems(link, index, !ii.hasNext()));
    }
    viewer.show(items);
  }

  /**
   * The items of one link type; index is its place in the list, and last tells whether it is the
   * last one.
   */
  protected abstract List collectItems(ArtifactLink link, int index, boolean last);
}
