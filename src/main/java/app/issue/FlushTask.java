package app.issue;

class FlushTask implements Runnable {
  final UploadTask owner;

  FlushTask(UploadTask owner) {
    this.owner = owner;
  }

  public void run() {
    boolean hasPendingKeys;
    synchronized (owner.pendingKeys) {
      hasPendingKeys = owner.pendingKeys.size() > 0; 
    }
    if (hasPendingKeys) {
      // Flushes only when keys are waiting and busyFlag.compareAndSet succeeds; otherwise the run
      // does nothing.
      if (owner.busyFlag.compareAndSet(false, true))
        owner.scheduleLoad();
    }
  }
}
