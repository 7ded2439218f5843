/*
 * Derives a last-refresh date from timestamp minus a configured number of seconds, rounds it down
 * to a step that grows with the period, and stores it on the owner unless a refresh is pending; a
 * null or negative setting stores nothing.
 */
package app.issue;

import java.util.Date;

class ScheduleRefreshAction implements Refreshable {
  final RefreshTracker owner;
  final long timestamp;

  ScheduleRefreshAction(RefreshTracker owner, long timestamp) {
    this.owner = owner;
    this.timestamp = timestamp;
  }


  @Override
  public void refresh() {
    if (owner.pending) return;
    Integer seconds = (Integer) owner.scheduler.getValue();
    if (seconds == null || seconds < 0) return;

    // Example: 36000 seconds gives 36,000,000 ms and a step of 3,600,000. Because that is over
    // 28,800,000, it becomes 86,400,000 × 1 + 7,200,000 = 93,600,000, and the date is rounded down
    // to a whole hour. Exactly 28,800,000 also takes the hourly step but is not rewritten.
    long interval = seconds * 1000L;
    long timer;
    if (interval < 3600000) timer = 60000; // under 1 hour => each min
    else if (interval < 28800000) timer = 600000; // under 8 hours => each 10 min
    else timer = 3600000; // otherwise each hour

    // every full 8 hours count as a whole day
    if (interval > 28800000)
      interval = 86400000L * (interval / 28800000) + interval % 28800000;

    long when = timestamp - interval;
    when -= when % timer;

    // While active is true, MarkDirtyAction leaves pending unset; finally clears the flag even if
    // setValue throws.
    owner.active = true;
    try {
      owner.lastRefresh.setValue(new Date(when));
    } finally {
      owner.active = false;
    }
  }
}
