package app.issue;

/**
 * Writes an issue edit to the local store through the program's store factory.
 */
class CommitUtil {
  private CommitUtil() {
  }

  /**
   * Writes the edit at once when commitNow is set, else queues the write behind the other queued
   * writes. The callback, when given, is called after the write. Without a store factory the edit
   * cannot be written.
   */
  static void commit(final EditSession changes, boolean commitNow, final ClientFactory callback) {
    final Factory factory = (Factory) ActionException.notNull(ServiceLocator.get(Factory.class));
    Runnable write = new Runnable() {
      public void run() {
        changes.commit(factory);
        if (callback != null)
          callback.create();
      }
    };
    if (commitNow)
      write.run();
    else
      BackgroundExecutor.QUEUE.submit(write);
  }
}
