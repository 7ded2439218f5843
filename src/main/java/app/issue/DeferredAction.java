package app.issue;

/**
 * A call whose arguments are captured now and that runs later, on a background thread.
 */
public interface DeferredAction extends Runnable {
}
