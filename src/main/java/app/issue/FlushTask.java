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
      // Flushes only when keys are waiting and busyFlag.tryAcquire succeeds; otherwise the run
      // does nothing.
      if (owner.busyFlag.tryAcquire(false, true))
        owner.flush();
    }
  }
}
