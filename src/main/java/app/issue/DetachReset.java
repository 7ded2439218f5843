package app.issue;

import org.almworks.util.detach.Detach;

/**
 * When detached, the target is reset to Flag.DEFAULT.
 */
class DetachReset extends Detach {
  final ResetTarget target;
  final AbstractTreeBinder context;

  DetachReset(AbstractTreeBinder context, ResetTarget reset) {
    this.context = context;
    target = reset;
  }

  /**
   * @see org.almworks.util.detach.Detach#doDetach()
   */
  protected void doDetach() {
    target.reset(Flag.DEFAULT);
  }
}
