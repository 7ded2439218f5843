/*
 * Appends request parameters for an RSS issue query to a StringBuilder through
 * CookieUtil.appendParam. appendRssView adds the view and fixed defaults, with an optional result
 * limit. appendFilters writes each filter through SyncUtil with one shared QueryStringWriter and
 * then adds an updated-time range. Times are written as a '-' followed by day, hour and minute
 * units.
 */
package app.issue;

import java.util.Collection;
import java.util.Iterator;

class RssQueryBuilder {
  private static final Visitor TEXT_FORMATTER = new QueryStringWriter();

  static void appendRssView(StringBuilder buffer, int maxResults) {
    CookieUtil.appendParam(buffer, "view", "rss");
    appendDefaults(buffer, maxResults);
  }

  static void appendDefaults(StringBuilder buffer, int maxResults) {
    assert maxResults >= 0;
    // constant
    CookieUtil.appendParam(buffer, "decorator", "none");

    // constant
    CookieUtil.appendParam(buffer, "navType", "simple");

    // constant
    CookieUtil.appendParam(buffer, "start", "0");

    // constant
    CookieUtil.appendParam(buffer, "mode", "hide");

    // Zero leaves tempMax out. Negative values are caught only by the assert, which runs only when
    // assertions are enabled.
    if (maxResults > 0) {
      CookieUtil.appendParam(buffer, "tempMax", "" + maxResults);
    }

    // constant
    CookieUtil.appendParam(buffer, "reset", "true");

    // constant
    CookieUtil.appendParam(buffer, "sorter/field", "updated");

    // constant
    CookieUtil.appendParam(buffer, "sorter/order", "DESC");
  }

  static void appendReset(StringBuilder buffer) {
    CookieUtil.appendParam(buffer, "reset", "true");

    CookieUtil.appendParam(buffer, "show", "View &gt;&gt;");
  }

  static void appendFilters(StringBuilder buffer, Collection filters, long earlestTimestamp, long latestTimestamp) {
    appendIssues(buffer, filters);
    appendUpdatedRange(buffer, earlestTimestamp, latestTimestamp);
  }

  static void appendUpdatedRange(StringBuilder buffer, long earlestTimestamp, long latestTimestamp) {
    // A negative or Long.MAX_VALUE bound is left out. The earliest time gets one minute (60000 ms)
    // added and the latest loses one minute before formatting.
    if (earlestTimestamp >= 0 && earlestTimestamp < Long.MAX_VALUE)
      appendTime(buffer, "updated:previous", earlestTimestamp + 1 * 60 * 1000);
    if (latestTimestamp >= 0 && latestTimestamp < Long.MAX_VALUE)
      appendTime(buffer, "updated:next", latestTimestamp - 1 * 60 * 1000);
  }

  static void appendIssues(StringBuilder buffer, Collection filters) {
    for (Iterator ii = filters.iterator(); ii.hasNext();) {
      BaseMarker item = (BaseMarker) ii.next();
      SyncUtil.dispatchFilter(item, buffer, TEXT_FORMATTER);
    }
  }

  static void appendTime(StringBuilder buffer, String name, long millis) {
    String value = formatTime(millis);
    if (value != null)
      CookieUtil.appendParam(buffer, name, value);
  }

  static String formatTime(long millis) {
    // Anything under one minute gives null, and appendTime then skips the parameter. For example,
    // 90061000 ms splits into 1 day, 1 hour and 1 minute, and the leftover second is dropped.
    if (millis < 1 * 60 * 1000)
      return null;
    StringBuilder buffer = new StringBuilder("-");
    SyncUtil.appendUnit(buffer, millis / (24 * 60 * 60 * 1000), 'd');
    millis %= (24 * 60 * 60 * 1000);
    SyncUtil.appendUnit(buffer, millis / (60 * 60 * 1000), 'h');
    millis %= (60 * 60 * 1000);
    SyncUtil.appendUnit(buffer, millis / (60 * 1000), 'm');
    return buffer.toString();
  }
}
