package app.issue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * Base of a connection's background jobs: synchronization, query loads and detail downloads. A job
 * reports through its progress, which also carries the job's state and errors, and runs in an
 * environment that can be cancelled. The results it delivers are kept in items, and its status
 * values in statusStore.
 */
public abstract class Matcher2 {
  protected final Environment environment;
  protected final Progress progress = new Progress();
  final List items = Collections.synchronizedList(Collections15.arrayList());
  // the issues that a load wrote into the store, under the keys that the server gave them
  final List found = Collections.synchronizedList(Collections15.arrayList());
  final Map statusStore = Collections.synchronizedMap(Collections15.hashMap());

  protected Matcher2(Environment environment) {
    this.environment = environment;
  }

  /**
   * A job made by the connection's container runs in an environment of its own.
   */
  protected Matcher2(ComponentContainer context) {
    this(new Environment());
  }

  /**
   * The job's run environment, whose value tells whether the job has been cancelled.
   */
  public ContentSource getState() {
    return environment;
  }

  void onInterrupted(InterruptedException e) {
    progress.addError("Interrupted");
    progress.setState(TaskState.FAILED);
  }

  void onError(AuthException e) {
    progress.addError(e.getMessage());
  }

  /**
   * Readies a new run: the job is working again.
   */
  protected void prepareTask() {
    progress.setState(TaskState.WORKING);
  }

  /**
   * The run has been prepared; the job starts its work.
   */
  protected void notifyStarted() {
    startTask();
  }

  protected void startTask() {
  }

  /**
   * Called once the job's results are all in.
   */
  void processResult() {
    progress.setDone();
  }
}
