package app.issue;

import java.util.List;

/**
 * Helpers for exceptions gathered while a run went on.
 */
public class ExceptionUtils {
  /**
   * Throws the first exception of the list; an empty list returns normally.
   */
  public static void throwFirst(List exceptions) {
    if (exceptions == null || exceptions.isEmpty())
      return;
    Throwable first = (Throwable) exceptions.get(0);
    if (first instanceof RuntimeException)
      throw (RuntimeException) first;
    if (first instanceof Error)
      throw (Error) first;
    throw new org.almworks.util.Failure(first);
  }
}
