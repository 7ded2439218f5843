package app.issue;

import java.util.Collection;
import java.util.Collections;

import org.almworks.util.Collections15;

/**
 * The run environment of background jobs. Cancelling it makes their work stop at its next check;
 * requests made for them see it as their abort condition. Failures they meet are collected in it.
 */
public class Environment implements ContentSource {
  private final Collection failures = Collections.synchronizedList(Collections15.arrayList());
  private volatile boolean cancelled;

  public Collection getFailures() {
    return failures;
  }

  public void cancel() {
    cancelled = true;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  /**
   * Makes the environment usable again after a cancel.
   */
  public void reset() {
    cancelled = false;
  }

  public boolean hasValue() {
    return true;
  }

  public Boolean getValue() {
    return Boolean.valueOf(cancelled);
  }

  /**
   * Throws AbortedException once the job has been cancelled.
   */
  public void checkCancelled() {
    if (cancelled)
      throw new AbortedException();
  }

  /**
   * Like checkCancelled, and also stops when the current thread was interrupted.
   */
  public void checkpoint() throws InterruptedException {
    if (Thread.interrupted())
      throw new InterruptedException();
    checkCancelled();
  }
}
