// Stand-in for the maker's utility library (not available from any registry): written from this
// project's callers, with only the members they use.
package org.almworks.util;

/**
 * An error that should not happen: a broken assumption of the program.
 */
public class Failure extends RuntimeException {
  public Failure() {
  }

  public Failure(String message) {
    super(message);
  }

  public Failure(Throwable cause) {
    super(cause);
  }

  public Failure(String message, Throwable cause) {
    super(message, cause);
  }
}
