package app.issue;

import java.util.Collections;

import javax.swing.tree.TreePath;

/**
 * Opens the issue of the link selected in a links tree, with its sub-tasks, as a node of the
 * navigation tree. Does nothing when no link is selected.
 */
class OpenHandler implements Runnable {
  private final LinkTree tree;

  OpenHandler(LinkTree tree) {
    this.tree = tree;
  }

  public void run() {
    TreePath path = tree.getSelectionPath();
    ComponentPair pair = path == null ? null : (ComponentPair) ((LinkTreeNode) path.getLastPathComponent()).getUserObject();
    if (pair == null || !(pair.getFirst() instanceof ItemDescriptor))
      return;
    ItemDescriptor link = (ItemDescriptor) pair.getFirst();
    IssueSource source = link.getProject();
    Navigation.open(new ActionContext(tree, link.getKey(), Collections.EMPTY_MAP), link.getKey(), source,
      new SubTasksTree(new IssueLoader2(link.getKey(), source), source, source.getStore()));
  }
}
