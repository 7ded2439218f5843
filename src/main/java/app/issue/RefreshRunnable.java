/*
 * Runnable that calls refresh on the owning filter binding.
 */
package app.issue;

class RefreshRunnable implements Runnable {
  final IssueFilterBinding owner;

  RefreshRunnable(IssueFilterBinding owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.refresh();
  }
}
