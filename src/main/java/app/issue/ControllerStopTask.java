/*
 * Runnable that, when run, calls loadFromStore on the given JiraDependencyCache.
 */
package app.issue;

class ControllerStopTask implements Runnable {
  final JiraDependencyCache target;

  ControllerStopTask(JiraDependencyCache target) {
    this.target = target;
  }

  @Override
  public void run() {
    target.loadFromStore();
  }
}
