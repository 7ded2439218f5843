/*
 * Runnable that refreshes the owning link service's links each time it runs.
 */
package app.issue;

class RefreshTask implements Runnable {
  final IssueLinkService owner;

  RefreshTask(IssueLinkService owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.refreshLinks();
  }
}
