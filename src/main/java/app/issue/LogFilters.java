/*
 * Rewrites log text: the static initializer makes apply the "app" logger's filter when the class
 * loads, and apply passes each record's message through every registered TextFilter in
 * registration order.
 */
package app.issue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The registered filters rewrite every message of the program's log ("app") before it is written.
 */
public class LogFilters {
  private static final List filters = new CopyOnWriteArrayList();
  /**
   * A static reference keeps this logger, and the filter set on it, from being collected.
   */
  private static final Logger appLogger = Logger.getLogger("app");

  static {
    appLogger.setFilter(LogFilters::apply);
  }

  public static void register(TextFilter filter) {
    filters.add(filter);
  }

  private static boolean apply(LogRecord record) {
    String message = record.getMessage();
    if (message != null) {
      for (Object filter : filters)
        message = ((TextFilter) filter).mask(message);
      record.setMessage(message);
    }
    // Records are only rewritten, never dropped.
    return true;
  }
}
