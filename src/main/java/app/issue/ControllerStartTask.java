/*
 * Runnable that, when run, calls saveToStore on the given JiraDependencyCache.
 */
package app.issue;

class ControllerStartTask implements Runnable {
  final JiraDependencyCache target;

  ControllerStartTask(JiraDependencyCache target) {
    this.target = target;
  }

  @Override
  public void run() {
    target.saveToStore();
  }
}
