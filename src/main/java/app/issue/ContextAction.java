package app.issue;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

import javax.swing.Icon;

import org.almworks.util.Collections15;

/**
 * Work done for an issue source after a request: requests for a source that come while one is
 * waiting are done once, the delay after the first. Dialog actions carry their name and icon.
 */
public abstract class ContextAction {
  private static final Timer TIMER = new Timer("context actions", true);

  private final long delay;
  private final Executor executor;
  private final Set pending = Collections15.hashSet();
  protected final String name;
  protected final Icon icon;

  protected ContextAction(long delay, Executor executor) {
    this.delay = delay;
    this.executor = executor;
    this.name = null;
    this.icon = null;
  }

  protected ContextAction(String name, Icon icon) {
    this.delay = 0;
    this.executor = BackgroundExecutor.EXECUTOR;
    this.name = name;
    this.icon = icon;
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

  /**
   * The work for the source; the actions that are not run by request have none.
   */
  protected void refresh(IssueSource source) {
  }
}
