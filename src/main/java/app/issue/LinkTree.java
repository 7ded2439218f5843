package app.issue;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

/**
 * The tree of an issue's links: a root, the groups of links by link type, and the links in each
 * group (LinkTreeNode).
 */
public class LinkTree extends JTree implements Refreshable {
  public LinkTree() {
    super(new DefaultTreeModel(null));
  }

  public LinkTreeNode getRoot() {
    return (LinkTreeNode) getModel().getRoot();
  }

  public void setRoot(LinkTreeNode root) {
    ((DefaultTreeModel) getModel()).setRoot(root);
  }

  /**
   * The component that shows the tree; it is told of changes as a Refreshable.
   */
  public JComponent getView() {
    return this;
  }

  /**
   * Shows the nodes again after they were changed.
   */
  public void rebuildRows() {
    ((DefaultTreeModel) getModel()).reload();
  }

  public void scrollToRow(int row) {
    if (row < getRowCount())
      scrollRowToVisible(row);
  }

  public void refresh() {
    rebuildRows();
  }
}
