package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * Brings the groups and links under the root in line with the list of links (ItemDescriptor), at
 * start and on each change of the list, and then tells the handlers.
 */
class LinkTreeUpdater implements Refreshable {
  private final ModelState links;
  private final LinkTreeNode root;
  private final LinkTree tree;
  private final List handlers;

  /**
   * The parent and sub-task fields are not read here: the list of links carries those entries
   * too.
   */
  LinkTreeUpdater(ModelState links, LinkTreeNode root, LinkTree tree, FilterOperator parentRef, FilterOperator childRef,
    List handlers)
  {
    this.links = links;
    this.root = root;
    this.tree = tree;
    this.handlers = handlers;
  }

  public void start() {
    refresh();
  }

  public void refresh() {
    List items = links.getItems();
    LinkGroupingModel.populate(root, items == null ? Collections15.emptyList() : items);
    TreeSession session = TreeSession.of(tree);
    if (session != null)
      session.sort(root);
    tree.rebuildRows();
    for (Iterator ii = Collections15.arrayList(handlers).iterator(); ii.hasNext();)
      ((EventHandler) ii.next()).handle(root);
  }
}
