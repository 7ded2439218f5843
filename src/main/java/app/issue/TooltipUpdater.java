/*
 * Runnable that asks its owning input to update its tooltip each time it runs.
 */
package app.issue;

class TooltipUpdater implements Runnable {
  final ParentTaskInput owner;

  TooltipUpdater(ParentTaskInput owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.updateTooltip();
  }
}
