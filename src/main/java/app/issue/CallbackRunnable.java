/*
 * Defers a call to target.update, with the flag fixed at construction, to whatever code later runs
 * it as a Runnable.
 */
package app.issue;

class CallbackRunnable implements Runnable {
  final boolean flag;
  final LiteSearchLoader target;

  CallbackRunnable(LiteSearchLoader liteExternalSearchLoader, boolean flag) {
    this.target = liteExternalSearchLoader;
    this.flag = flag;
  }

  @Override
  public void run() {
    target.update(flag);
  }
}
