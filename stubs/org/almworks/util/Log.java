// Stand-in for the maker's utility library (not available from any registry): written from this
// project's callers, with only the members they use.
package org.almworks.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The program's log, written through java.util.logging. A message may be any object; a Throwable
 * is logged with its stack trace.
 */
public class Log {
  private static final Log DEFAULT = new Log(Logger.getLogger("app"));
  private final Logger myLogger;

  private Log(Logger logger) {
    myLogger = logger;
  }

  public static Log forClass(Class c) {
    return new Log(Logger.getLogger(c.getName()));
  }

  public static void debug(Object message) {
    DEFAULT.log(Level.FINE, message, null);
  }

  public static void debug(Object message, Throwable e) {
    DEFAULT.log(Level.FINE, message, e);
  }

  public static void warn(Object message) {
    DEFAULT.log(Level.WARNING, message, null);
  }

  public static void warn(Object message, Throwable e) {
    DEFAULT.log(Level.WARNING, message, e);
  }

  public static void error(Object message) {
    DEFAULT.log(Level.SEVERE, message, null);
  }

  public static void error(Object message, Throwable e) {
    DEFAULT.log(Level.SEVERE, message, e);
  }

  private void log(Level level, Object message, Throwable e) {
    if (!myLogger.isLoggable(level))
      return;
    if (e == null && message instanceof Throwable)
      e = (Throwable) message;
    myLogger.log(level, String.valueOf(message), e);
  }
}
