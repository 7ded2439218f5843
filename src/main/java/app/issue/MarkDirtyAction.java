/*
 * On refresh, sets the owner's pending flag unless the owner's active flag is set at that moment.
 */
package app.issue;

class MarkDirtyAction implements Refreshable {
  final RefreshTracker owner;

  MarkDirtyAction(RefreshTracker owner) {
    this.owner = owner;
  }

  @Override
  public void refresh() {
    if (!owner.active) owner.pending = true;
  }
}
