package app.issue;

/**
 * An item could not be locked because another owner holds it; getLock gives that owner's lock.
 */
public class ItemLockedException extends Exception {
  private final CancellableTask lock;

  public ItemLockedException(String message, CancellableTask lock) {
    super(message);
    this.lock = lock;
  }

  public CancellableTask getLock() {
    return lock;
  }
}
