package app.issue;

/**
 * Brings the parent-task input's tooltip up to date once a background lookup has finished; posted
 * to the Swing thread.
 */
class DelayedRunner implements Runnable {
  final ParentTaskInput owner;

  DelayedRunner(ParentTaskInput owner) {
    this.owner = owner;
  }

  public void run() {
    owner.updateTooltip();
  }
}
