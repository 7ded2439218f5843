/*
 * Checks the issue search that sync and counting send. CountIssuesTask.findDateRange picks the
 * updated-date window from the markers, and excludeDateEntries keeps the other markers.
 * RssQueryBuilder appends the updated window, the RSS view, the result limit and the sort order to
 * a navigator address.
 */
package app.issue;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.junit.Test;

/**
 * Jobs 6 and 8: the updated-date window and the defaults of the issue search that synchronization
 * and counting send.
 */
public class SyncQueryTest {
  /**
   * Milliseconds in one day.
   */
  private static final long DAY = 86400000L;

  @Test
  public void dateRangeKeepsLatestAfterAndEarliestBeforeOfUpdatedMarkersOnly() {
    ReloadContext after1 = new ReloadContext(IssueField.UPDATED, SearchDirection.SEARCH_AFTER, new Date(DAY));
    ReloadContext after3 = new ReloadContext(IssueField.UPDATED, SearchDirection.SEARCH_AFTER, new Date(3 * DAY));
    ReloadContext before5 = new ReloadContext(IssueField.UPDATED, SearchDirection.SEARCH_BEFORE, new Date(5 * DAY));
    ReloadContext before9 = new ReloadContext(IssueField.UPDATED, SearchDirection.SEARCH_BEFORE, new Date(9 * DAY));
    ReloadContext created = new ReloadContext(IssueField.CREATED, SearchDirection.SEARCH_AFTER, new Date(7 * DAY));
    Collection items = Arrays.asList(after1, before9, created, after3, before5);

    // Worked through: the after markers at days 1 and 3 give the later one, 3. The before markers
    // at days 5 and 9 give the earlier one, 5. The created marker at day 7 plays no part.
    ComponentPair range = CountIssuesTask.findDateRange(items);
    assertEquals(new Date(3 * DAY), range.getFirst());
    assertEquals(new Date(5 * DAY), range.getSecond());
    // Only markers on the updated field are removed, so the created one is all that stays.
    assertEquals(Arrays.asList(created), CountIssuesTask.excludeDateEntries(items));
  }

  @Test
  public void unboundedOrTooShortWindowAddsNoDateParameters() {
    StringBuilder none = new StringBuilder("http://localhost/nav");
    // -1 and Long.MAX_VALUE leave both ends open, so nothing is written.
    RssQueryBuilder.appendUpdatedRange(none, -1, Long.MAX_VALUE);
    // a window end under a minute away vanishes once narrowed by a minute
    RssQueryBuilder.appendUpdatedRange(none, Long.MAX_VALUE, 90 * 1000L);
    // With nothing written, not even a "?" is added.
    assertEquals("http://localhost/nav", none.toString());

    StringBuilder both = new StringBuilder("http://localhost/nav");
    RssQueryBuilder.appendUpdatedRange(both, DAY, 2 * DAY);
    String q = both.toString();
    // The first parameter written opens with "?" and the second with "&", each as a negative
    // offset.
    assertTrue(q, q.contains("?updated:previous=-"));
    assertTrue(q, q.contains("&updated:next=-"));
  }

  @Test
  public void resultLimitIsSentOnlyWhenPositive() {
    StringBuilder all = new StringBuilder("http://localhost/nav?");
    // A limit of 0 sends no tempMax, and a builder already ending in "?" gets view=rss without
    // another separator.
    RssQueryBuilder.appendRssView(all, 0);
    assertTrue(all.toString(), all.toString().startsWith("http://localhost/nav?view=rss&decorator=none"));
    assertFalse(all.toString().contains("tempMax"));
    // Results are always sorted by updated date, newest first, as the last parameters.
    assertTrue(all.toString().endsWith("&sorter/field=updated&sorter/order=DESC"));

    StringBuilder one = new StringBuilder("http://localhost/nav");
    RssQueryBuilder.appendDefaults(one, 1);
    // A positive limit is written between other default parameters.
    assertTrue(one.toString(), one.toString().contains("&tempMax=1&"));
  }
}
