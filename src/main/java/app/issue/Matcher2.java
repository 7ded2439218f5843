package app.issue;

import java.util.Collections;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * Base of a connection's background jobs: synchronization, query loads and detail downloads. A job
 * reports through its progress, which also carries the job's state and errors, and runs in an
 * environment that can be cancelled. The results it delivers are kept in items.
 */
public abstract class Matcher2 {
  protected final Environment environment;
  protected final Progress progress = new Progress();
  final List items = Collections.synchronizedList(Collections15.arrayList());

  protected Matcher2(Environment environment) {
    this.environment = environment;
  }

  void onInterrupted(InterruptedException e) {
    progress.addError("Interrupted");
    progress.setState(TaskState.FAILED);
  }

  void onError(AuthException e) {
    progress.addError(e.getMessage());
  }

  /**
   * Called once the job's results are all in.
   */
  void processResult() {
    progress.setDone();
  }
}
