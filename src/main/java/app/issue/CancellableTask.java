package app.issue;

/**
 * A task started for someone, such as a download of links or a prepared upload. Its holder
 * releases it when done with it, or cancels it to stop it. The owner is whoever holds it.
 */
public interface CancellableTask {
  void cancel();

  void release();

  Object getOwner();
}
