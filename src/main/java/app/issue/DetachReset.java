package app.issue;

import org.almworks.util.detach.Detach;

/**
 * When detached, the target view is reset to the empty model.
 */
class DetachReset extends Detach {
  final TreeView target;
  final AbstractTreeBinder context;

  DetachReset(AbstractTreeBinder context, TreeView reset) {
    this.context = context;
    target = reset;
  }

  /**
   * @see org.almworks.util.detach.Detach#doDetach()
   */
  protected void doDetach() {
    target.setModel(ModelState.EMPTY);
  }
}
