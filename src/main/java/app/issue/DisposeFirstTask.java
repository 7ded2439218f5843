/*
 * Runnable that releases whatever cancellable task sits in slot 0 of an array it shares with its
 * creator.
 */
package app.issue;

class DisposeFirstTask implements Runnable {
  final CancellableTask[] items;
  final CreateLinkAction host;

  DisposeFirstTask(CreateLinkAction host, CancellableTask[] items) {
    this.host = host;
    this.items = items;
  }

  public void run() {
    // The slot is read at run time, so a task stored after construction is still released, and an
    // empty slot is skipped.
    Object task = items[0];
    if (task != null)
      ((CancellableTask) task).release();
  }
}
