/*
 * Rebuilds a link tree from an issue handle. The root label comes from nameSource, with null shown
 * as "". The children come from listSource, leaving out items in default mode. Each handler then
 * receives the group, after it is populated, so it sees the new items. Last, the panel rebuilds
 * its rows, revalidates and scrolls back to the first row.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;

class RefreshAction2 implements Refreshable {
  private final ObservableHandle handle;
  private final LinkTreeNode group;
  private final LinkTree panel;
  private final FilterOperator listSource;
  private final FilterOperator nameSource;
  private final List handlers;

  public RefreshAction2(ObservableHandle handle, LinkTreeNode group, LinkTree panel, FilterOperator listSource, FilterOperator nameSource, List handlers) {
    this.handle = handle;
    this.group = group;
    this.panel = panel;
    this.listSource = listSource;
    this.nameSource = nameSource;
    this.handlers = handlers;
  }

  @Override
  public void refresh() {
    String displayName = (String) nameSource.getValue(handle);
    if (displayName == null) displayName = "";
    LinkGroupingModel.setRootValue(group, displayName);

    List items = getItems();
    // A missing list populates the group with no items, clearing earlier children.
    if (items == null) items = Collections15.emptyList();
    LinkGroupingModel.populate(group, items);

    for (Iterator ih = handlers.iterator(); ih.hasNext();) {
      EventHandler u = (EventHandler) ih.next();
      u.handle(group);
    }

    panel.rebuildRows();
    panel.invalidate();
    panel.revalidate();
    panel.scrollToRow(0);
  }

  private List getItems() {
    List items = (List) listSource.getValue(handle);
    // Null is passed on as it is; refresh then substitutes an empty list.
    if (items == null) return null;

    List<ItemDescriptor> result = Collections15.arrayList(); 
    for (Iterator ii = items.iterator(); ii.hasNext();) {
      ItemDescriptor item = (ItemDescriptor) ii.next();
      // Items in default mode are left out of the tree.
      if (item.isDefaultMode()) continue;
      result.add(item);
    }
    return result;
  }
}
