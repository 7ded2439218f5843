package app.issue;

import org.picocontainer.Startable;

/**
 * Runs a connection's background job for as long as the connection runs: start readies the job
 * and starts it, stop cancels its environment.
 */
class StartableTask implements Startable {
  private final Matcher2 task;

  StartableTask(Matcher2 task) {
    this.task = task;
  }

  public void start() {
    task.prepareTask();
    task.notifyStarted();
  }

  public void stop() {
    task.environment.cancel();
  }
}
