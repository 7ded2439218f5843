package app.issue;

/**
 * Checks that code meant for the event thread runs there.
 */
class ThreadCheck {
  private ThreadCheck() {
  }

  static void verify() {
    Bootstrap.checkThread();
  }
}
