package app.issue;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Expands and collapses the nodes of a tree view, and tells listeners when the user does.
 */
public class TreeExpander {
  private final JTree tree;

  public TreeExpander(JTree tree) {
    this.tree = tree;
  }

  public void expand(TreeNode[] path) {
    tree.expandPath(new TreePath(path));
  }

  public void collapse(TreeNode[] path) {
    tree.collapsePath(new TreePath(path));
  }

  /**
   * Expands every node; rows that appear while expanding are expanded too.
   */
  public void expandAll() {
    for (int i = 0; i < tree.getRowCount(); i++)
      tree.expandRow(i);
  }

  public void addListener(TreeExpansionListener listener) {
    tree.addTreeExpansionListener(listener);
  }
}
