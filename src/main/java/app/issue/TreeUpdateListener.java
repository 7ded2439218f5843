/*
 * On each tree event, sets the owner's collapsed flag when the node has children, recomputes its
 * subtitle, then refreshes it.
 */
package app.issue;

class TreeUpdateListener implements EventHandler {
  final LinkActionsPanel owner;

  TreeUpdateListener(LinkActionsPanel owner) {
    this.owner = owner;
  }

  @Override
  public void handle(LinkTreeNode node) {
    owner.collapsed = node.getChildCount() > 0;
    owner.subtitle = LinkGroupingModel.toSummary(node);
    owner.refresh();
  }
}
