package app.issue;

import javax.swing.tree.TreeNode;

/**
 * An entry of a section's menu: the action, the tree node that it acts under, and where it is
 * placed among the entries.
 */
class ActionEntry {
  final IssueAction action;
  final TreeNode parent;
  final Placement placement;

  ActionEntry(IssueAction action, TreeNode parent, Placement placement) {
    this.action = action;
    this.parent = parent;
    this.placement = placement;
  }
}
