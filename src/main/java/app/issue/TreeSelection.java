package app.issue;

import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.almworks.util.Collections15;

/**
 * The picked node of a tree as a SyncView: showing an item selects its node, and listeners hear
 * each pick the user makes.
 */
class TreeSelection implements SyncView {
  private final JTree tree;
  private final List listeners = Collections15.arrayList();

  TreeSelection(JTree tree) {
    this.tree = tree;
    tree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        fireResult(getSelected());
      }
    });
  }

  public void addListener(SyncListener listener) {
    listeners.add(listener);
  }

  /**
   * The item's node must be a tree node of this tree.
   */
  public void show(SyncItem item) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) item;
    TreePath path = new TreePath(node.getPath());
    tree.setSelectionPath(path);
    tree.scrollPathToVisible(path);
  }

  public void clear() {
    tree.clearSelection();
  }

  private SyncItem getSelected() {
    TreePath path = tree.getSelectionPath();
    Object node = path == null ? null : path.getLastPathComponent();
    return node instanceof SyncItem ? (SyncItem) node : null;
  }

  private void fireResult(SyncItem result) {
    for (Iterator ii = listeners.iterator(); ii.hasNext();)
      ((SyncListener) ii.next()).onResult(result);
  }
}
