// Stand-in for the maker's utility library (not available from any registry): written from this
// project's callers, with only the members they use.
package org.almworks.util;

/**
 * An InterruptedException carried through code that cannot throw it; the thread's interrupted
 * flag is set again.
 */
public class RuntimeInterruptedException extends RuntimeException {
  public RuntimeInterruptedException(InterruptedException cause) {
    super(cause);
    Thread.currentThread().interrupt();
  }

  public RuntimeInterruptedException() {
    Thread.currentThread().interrupt();
  }
}
