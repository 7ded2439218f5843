package app.issue;

import java.awt.EventQueue;

/**
 * The program's start state and thread rules. The program's main calls start once its parts are
 * up; work that needs a started program, or the event thread, asserts it.
 */
public class Bootstrap {
  private static volatile boolean started;

  public static void start() {
    started = true;
  }

  public static void ensureStarted() {
    assert started : "the program has not been started";
  }

  public static void checkThread() {
    assert EventQueue.isDispatchThread() : Thread.currentThread();
  }
}
