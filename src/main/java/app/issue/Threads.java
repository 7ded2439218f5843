package app.issue;

import java.awt.EventQueue;

/**
 * The thread rule of work that may wait, such as a lookup of a connection that is still opening:
 * it must not run on the event thread.
 */
public class Threads {
  public static void checkThread() {
    assert !EventQueue.isDispatchThread() : Thread.currentThread();
  }
}
