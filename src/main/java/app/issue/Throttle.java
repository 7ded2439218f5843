package app.issue;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

/**
 * Runs a task on an executor a fixed delay after it is triggered. Triggers that come while a run
 * is pending join that run; cancel drops the pending run.
 */
class Throttle {
  private static final Timer TIMER = new Timer("throttle", true);
  private final long delay;
  private final Executor executor;
  private final Runnable task;
  private TimerTask pending;

  public Throttle(long delay, Executor executor, Runnable task) {
    this.delay = delay;
    this.executor = executor;
    this.task = task;
  }

  public synchronized void trigger() {
    if (pending != null)
      return;
    pending = new TimerTask() {
      public void run() {
        synchronized (Throttle.this) {
          pending = null;
        }
        executor.execute(task);
      }
    };
    TIMER.schedule(pending, delay);
  }

  public synchronized void cancel() {
    if (pending != null) {
      pending.cancel();
      pending = null;
    }
  }
}
