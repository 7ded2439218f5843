/*
 * Keeps the time of the last refresh in a value model bound to a settings store. refresh() hooks a
 * ScheduleRefreshAction built with the current time to the scheduler model, runs it once, and then
 * marks the tracker dirty on each later change; getLastRefresh returns 0 when no time is stored.
 */
package app.issue;

import java.util.Date;

import org.almworks.util.detach.Lifespan;

public class RefreshTracker
{
  private static final long EXPIRY_MILLIS = 28800000L;
  private final SettingsStore storage;
  final ValueModel scheduler;
  final ValueModel lastRefresh = ValueModel.create();
  boolean pending;
  boolean active;

  public RefreshTracker(SettingsStore storage, ValueModel scheduler)
  {
    this.storage = storage;
    this.scheduler = scheduler;
  }

  public void refresh() {
    long now = System.currentTimeMillis();
    this.storage.bind(this.lastRefresh);
    Refreshable scheduleRefreshAction = new ScheduleRefreshAction(this, now);
    this.scheduler.addChangeListener(Lifespan.FOREVER, scheduleRefreshAction);
    scheduleRefreshAction.refresh();
    this.lastRefresh.addChangeListener(Lifespan.FOREVER, new MarkDirtyAction(this));
  }

  public long getLastRefresh() {
    Date date = (Date)this.lastRefresh.getValue();
    return date == null ? 0L : date.getTime();
  }

  public void setLastRefresh(long time) {
    // Values at or below 86400000 are ignored, so a 0 read back from getLastRefresh never stores a
    // date.
    if (time > 86400000L)
      this.lastRefresh.setValue(new Date(time));
  }
}
