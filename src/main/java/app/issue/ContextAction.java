package app.issue;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

import org.almworks.util.Collections15;

/**
 * Work done for an issue source after a request: requests for a source that come while one is
 * waiting are done once, the delay after the first.
 */
public abstract class ContextAction {
  private static final Timer TIMER = new Timer("context actions", true);

  private final long delay;
  private final Executor executor;
  private final Set pending = Collections15.hashSet();

  protected ContextAction(long delay, Executor executor) {
    this.delay = delay;
    this.executor = executor;
  }

  public void request(final IssueSource source) {
    synchronized (pending) {
      if (!pending.add(source))
        return;
    }
    TIMER.schedule(new TimerTask() {
      public void run() {
        synchronized (pending) {
          pending.remove(source);
        }
        executor.execute(new Runnable() {
          public void run() {
            refresh(source);
          }
        });
      }
    }, delay);
  }

  protected abstract void refresh(IssueSource source);
}
