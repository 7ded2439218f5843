/*
 * Keeps the link tree's record of collapsed groups in step with expansion events, and fills the
 * tree when its root is expanded. When a top-level group collapses, its key is added to groupNames
 * and flagged in the source. When it expands, the key is removed and the flag cleared.
 */
package app.issue;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

class TreeExpansionHandler implements TreeExpansionListener {
  private final LinkTreeNode node;
  private final TreeExpander expander;
  final LinkGroupingModel owner;

  public TreeExpansionHandler(LinkGroupingModel owner, LinkTreeNode node, TreeExpander expander) {
    this.owner = owner;
    this.node = node;
    this.expander = expander;
  }

  @Override
  public void treeExpanded(TreeExpansionEvent e) {
    String key = getPathKey(e, true);
    // Only expanding the root refills the tree; expanding a group only updates the stored state.
    if(!"_links_".equals(key))
      return;
    owner.fillTree(node, expander);
  }

  @Override
  public void treeCollapsed(TreeExpansionEvent e) {
    getPathKey(e, false);
  }

  private String getPathKey(TreeExpansionEvent e, boolean expand) {
    String key = keyForPath(e);
    if(key != null && key.length() != 0)
    {
      if(expand)
        owner.groupNames.remove(key);
      else
        owner.groupNames.add(key);

      boolean mustBeExpanded = owner.source.isSet(key);
      // The source flag changes only when it differs from the new state.
      if((expand && mustBeExpanded))
        owner.source.clear(key);
      else if(!expand && !mustBeExpanded) {
        owner.source.setFlag(key, true);
      }
    }
    return key;
  }

  private String keyForPath(TreeExpansionEvent e) {
    TreePath path = e.getPath();
    int n = path.getPathCount();
    // The root path maps to the "_links_" key, first-level nodes to the first element of their
    // pair, and deeper nodes to no key.
    if(n == 1)
      return "_links_";
    if(n > 2) {
      return null;
    } else {
      LinkTreeNode node = (LinkTreeNode)path.getLastPathComponent();
      ComponentPair pair = (ComponentPair)node.getUserObject();
      return pair != null ? (String)pair.getFirst() : null;
    }
  }
}
