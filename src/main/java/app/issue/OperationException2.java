package app.issue;

/**
 * An item could not be locked because another owner holds it; getLock gives that owner's lock.
 */
public class OperationException2 extends Exception {
  private final CancellableTask lock;

  public OperationException2(String message, CancellableTask lock) {
    super(message);
    this.lock = lock;
  }

  public CancellableTask getLock() {
    return lock;
  }
}
