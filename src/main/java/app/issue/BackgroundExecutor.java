package app.issue;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.almworks.util.Failure;
import org.almworks.util.RuntimeInterruptedException;

/**
 * Where the program runs its work: EXECUTOR is the Swing event thread, SHARED a pool of background
 * daemon threads.
 */
public class BackgroundExecutor implements Executor {
  public static final BackgroundExecutor EXECUTOR = new BackgroundExecutor(null);
  public static final BackgroundExecutor DEFAULT = EXECUTOR;
  /**
   * Runs its tasks on the Swing event thread.
   */
  public static final BackgroundExecutor SWING = EXECUTOR;
  public static final BackgroundExecutor SHARED = new BackgroundExecutor(Executors.newCachedThreadPool(runnable -> {
    Thread thread = new Thread(runnable, "background");
    thread.setDaemon(true);
    return thread;
  }));

  /**
   * One background daemon thread: its tasks run one after another, in the order they came.
   */
  public static final BackgroundExecutor QUEUE = serial("queue");

  private final ExecutorService pool;

  private BackgroundExecutor(ExecutorService pool) {
    this.pool = pool;
  }

  /**
   * A new executor of one background daemon thread of the name: its tasks run one after another,
   * in the order they came.
   */
  static BackgroundExecutor serial(String name) {
    return new BackgroundExecutor(Executors.newSingleThreadExecutor(runnable -> {
      Thread thread = new Thread(runnable, name);
      thread.setDaemon(true);
      return thread;
    }));
  }

  /**
   * The background executor for the work of one owner.
   */
  public static BackgroundExecutor forOwner(Object owner) {
    return SHARED;
  }

  public static BackgroundExecutor forClass(Class owner) {
    return forOwner(owner);
  }

  /**
   * Runs the task in the background on behalf of the owner.
   */
  public static void execute(Object owner, Runnable task) {
    forOwner(owner).execute(task);
  }

  /**
   * Runs the job on a background thread.
   */
  public static void schedule(BackgroundJob job) {
    SHARED.execute(job::fetchTooltip);
  }

  public void execute(Runnable task) {
    if (pool == null)
      EventQueue.invokeLater(task);
    else
      pool.execute(task);
  }

  /**
   * Queues the task on this executor, as execute does.
   */
  public void submit(Runnable task) {
    execute(task);
  }

  /**
   * Runs the value's computation on this executor and waits for its result; on the event thread
   * itself the value is computed at once.
   */
  public Object compute(LazyValue value) {
    try {
      if (pool == null) {
        if (EventQueue.isDispatchThread())
          return value.get();
        Object[] result = {null};
        EventQueue.invokeAndWait(() -> result[0] = value.get());
        return result[0];
      }
      return pool.submit(value::get).get();
    } catch (InterruptedException e) {
      throw new RuntimeInterruptedException(e);
    } catch (InvocationTargetException e) {
      throw new Failure(e.getCause());
    } catch (java.util.concurrent.ExecutionException e) {
      throw new Failure(e.getCause());
    }
  }
}
