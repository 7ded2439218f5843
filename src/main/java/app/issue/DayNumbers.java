package app.issue;

import java.util.TimeZone;

/**
 * Numbers the calendar days of a time zone, counted from the epoch.
 */
class DayNumbers {
  private static final long DAY = 86400000L;

  /**
   * Instants on the same calendar day in the zone get the same number.
   */
  public static long of(long time, TimeZone zone) {
    return Math.floorDiv(time + zone.getOffset(time), DAY);
  }
}
