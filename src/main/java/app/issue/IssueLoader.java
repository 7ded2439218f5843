/*
 * Downloads issues from the server in pages, running one query per collection of filter strings
 * and reporting progress per collection. performCleanup drives the run: it sets up progress, picks
 * pager mode when the server version is at least 3.7, and sets the page size. It then calls
 * loadPages for each collection until the issue budget is spent; performLoad only resets the
 * paging fields. In pager mode pages are addressed by a start index. Otherwise each page covers a
 * window of ages, which are milliseconds before now, and the window's near edge moves back to the
 * oldest update received.
 */
package app.issue;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

class IssueLoader extends JiraClientBase {
  // default page size 100
  // maximum page size 1000

  static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyMMdd HH:mm:ss");
  /**
   * Taken from settings and clamped to 10..1000: a setting of 5 gives 10, and 5000 gives 1000.
   */
  private static final int DEFAULT_PAGE_SIZE = Math.max(Math.min(1000, SystemSettings.getInt("jira.xml.maxload", 100)), 10);
  /**
   * Context key under which a page limit demanded by the server is kept, so that later runs using
   * the same context start with it.
   */
  private static final TypedKey MAX_PAGE_SIZE_KEY = TypedKey.create("maxpagesize");
  /**
   * Multiplier for the page size when a full-size page yields no accepted issues in date mode.
   */
  private static final float GROWTH_FACTOR = 5f;
  private final FindIssuesTask request;
  private Progress[] progressReporters;

  /**
   * Age of the oldest edge of the date window. Long.MAX_VALUE means no lower bound, and -1 is used
   * in pager mode.
   */
  private long fromTime;
  /**
   * Age of the newest edge; loadPages loops while fromTime >= toTime, and processPage moves it to
   * the age of the oldest update received.
   */
  private long toTime;
  private Date earliestRequested;
  /**
   * Issues still wanted; Integer.MAX_VALUE means no limit and is never decremented.
   */
  private int remainingIssues;
  private int pageSize;
  /**
   * Set once the server reports a last page; buildRequest then stops capping the request at
   * remainingIssues.
   */
  private boolean lastPage;

  private boolean usePager;
  private int pagerIndex;
  private int maxPageSize;
  private int pageSizeStep;
  private boolean loginChecked;


  public IssueLoader(ProjectContext projectContext, FindIssuesTask request) {
    super(projectContext, request.getContext(), false);
    this.request = request;
  }

  @Override
  protected void performLoad() {
    fromTime = 0;
    toTime = 0;
    earliestRequested = null;
    remainingIssues = 0;
    pageSize = 0;
    lastPage = false;
  }

  @Override
  protected void performCleanup() {
    request.getPanel().setProgress(0.0, (Object) "Waiting for reply from server");

    Collection<Collection<String>> collections = request.getIssues();
    int size = collections.size();
    // With no collections, progress is completed at once and nothing is requested.
    if (size == 0) {
      request.getPanel().setProgress(1.0, (Object) null);
      return;
    }
    initReporters(size);

    usePager = isVersionAtLeast("3.7", false, true);

    applyPageSize();
    // An issue limit of zero or less means unlimited.
    remainingIssues = request.releaseContext();
    if (remainingIssues <= 0)
      remainingIssues = Integer.MAX_VALUE;

    int index = 0;
    for (Collection<String> subSet : collections) {
      Progress reporter = index < progressReporters.length ?
        progressReporters[index] : null;
      index++;
      loadPages(subSet, reporter);
      if (remainingIssues <= 0) {
        Log.debug("fd: no issues left .c (" + remainingIssues + ")");
        break;
      }
    }
    // Runs after all collections, so a stale-login failure surfaces only once the pages are
    // loaded.
    newDueDateHandler();
    request.getPanel().setProgress(1.0, (Object) null);
  }

  /**
   * Throws only when closeSafely gives zero or less, collectItems gives a code of 1 or more, and
   * tryStart returns true.
   */
  private void newDueDateHandler() {
    if (request.closeSafely() > 0)
      return;
    Integer httpCode = request.collectItems();
    if (httpCode == null || httpCode < 1)
      return;
    if (request.tryStart()) {
      Log.warn(this + ": suspecting that login cookie is stale, trying relogin");
      throw new ErrorMessageException("");
    }
  }

  private void applyPageSize() {
    // A limit stored earlier in the context takes precedence over the default.
    Integer size = (Integer) getContext().get(MAX_PAGE_SIZE_KEY);
    if (size != null)
      setPageSize(size);
    else
      setPageSize(DEFAULT_PAGE_SIZE);
  }

  /**
   * Clamps to 1..1000 and makes the first-page step a fifth of it, at least 1: 100 gives a step of
   * 20, and 3 gives 1.
   */
  private void setPageSize(int size) {
    maxPageSize = Math.max(Math.min(1000, size), 1);
    pageSizeStep = Math.max(maxPageSize / 5, 1);
  }

  /**
   * Each collection starts with a small page of pageSizeStep at pager index 0, and processPage
   * decides when to stop and how to grow. The progress total is counted after a page is processed
   * and only while it is still unknown.
   */
  private void loadPages(Collection<String> subSet, Progress reporter) {
    DownloadProgressReporter pageReporter = new DownloadProgressReporter(reporter);
    subSet = prepareIssues(subSet);
    String countRequest = CountIssuesTask.buildQuery(this, subSet, fromTime, toTime);
    assert pageSizeStep > 0 : pageSizeStep;
    assert maxPageSize > 0 : maxPageSize;
    pageSize = pageSizeStep;
    pagerIndex = 0;
    // In pager mode both ages are -1, so only processPage ends the loop; in date mode it also ends
    // once toTime passes fromTime.
    while (fromTime >= toTime) {
      getSession().check();
      IssuePageLoader result = requestPage(subSet, pageReporter);
      if (processPage(result))
        break;
      if (!pageReporter.isTotalKnown()) {
        pageReporter.setTotal(Math.max(0, CountIssuesTask.countIssues(this, countRequest)));
      }
    }
  }

  /**
   * If the HTTP error carries a page limit that parsePageLimit accepts, the limit is stored in the
   * context, becomes the page size, and the request is retried once. Any other error is rethrown.
   */
  private IssuePageLoader requestPage(Collection<String> issues, DownloadProgressReporter progressReporter) {
    IssuePageLoader result;
    try {
      result = buildRequest(issues, progressReporter);
    } catch (HttpStatusException e) {
      int limit = parsePageLimit(e);
      if (limit <= 0)
        throw e;
      Log.warn("JIRA said we have to use issues page size limit " + limit + ", ok...");
      setPageSize(limit);
      getContext().put(MAX_PAGE_SIZE_KEY, limit);
      pageSize = maxPageSize;
      result = buildRequest(issues, progressReporter);
    }
    return result;
  }

  /**
   * Only a 403 whose text matches "not allowed … limit … current … count" counts. The limit must
   * be positive, below the stated count, and that count must be within the page size asked for.
   * For example, limit 200, current 500 and pageSize 500 give 200, while current 600 with pageSize
   * 500 gives 0.
   */
  private int parsePageLimit(HttpStatusException e) {
    if (e.getStatusCode() != 403)
      return 0;
    String c = e.getResponseText();
    Pattern p = Pattern.compile(".*not allowed[^\\d]+(\\d+)[^\\d]+current[^\\d]+(\\d+)", Pattern.CASE_INSENSITIVE);
    Matcher m = p.matcher(c);
    if (! m.find())
      return 0;
    int limit = Util.toInt(m.group(1), -1);
    int loadPageIssuesActionTriggerCount = Util.toInt(m.group(2), -1);
    if (limit > 0 && limit < loadPageIssuesActionTriggerCount && loadPageIssuesActionTriggerCount <= pageSize)
      return limit;
    return 0;
  }

  /**
   * Returns true to end the collection's loop; got counts the accepted issues and count the loaded
   * ones.
   */
  private boolean processPage(IssuePageLoader result) {
    int got = result.getAcceptedCount();
    int count = result.getLoadedCount();
    if (result.isLastPage()) {
      lastPage = true;
      if (usePager) {
      }
    }
    // Only accepted issues use up the budget.
    if (remainingIssues < Integer.MAX_VALUE) {
      remainingIssues -= got;
      if (remainingIssues <= 0) {
        Log.debug("fd: no issues left .a (" + remainingIssues + ")");
        return true;
      }
    }
    if (count <= 0) {
      Log.debug("fd: no issues loaded");
      return true;
    }
    // In pager mode, a page under 90% full is taken as the end: with a page size of 100, loading
    // 89 stops the loop.
    if (usePager && count < pageSize * 9 / 10) {
      Log.debug("fd: ups: page " + pageSize + ", loaded " + count + ", finishing");
      return true;
    }

    // After the first small page the size jumps to the maximum, and only a full-size page with
    // nothing accepted reaches the checks below.
    if (pageSize < maxPageSize) {
      pageSize = maxPageSize;
    } else if (got == 0) {
      if (usePager) {
        Log.warn("all loaded");
        return true;
      }
      // In date mode, loading under a quarter of the page with nothing accepted ends the loop.
      // Otherwise the size grows five-fold, from 100 to 500 for example, without setPageSize's
      // 1000 clamp.
      if (count < pageSize / 4) {
        Log.debug("fd: looks like there are no more issues (" + count + "; " + pageSize + ")");
        return true;
      }
      pageSize = (int) (GROWTH_FACTOR * pageSize);
      Log.warn("hfi: bad paging: increasing page size to " + pageSize);
    }

    if (usePager) {
      // The next start is count-1 past the current one, so pages overlap by one issue; a page of 1
      // would not move the index, so it then advances by one.
      int nextIndex = pagerIndex + count - 1;
      pagerIndex = nextIndex > pagerIndex ? nextIndex : pagerIndex + 1;
      return false;
    } else {
      // The next page asks for issues older than the oldest one received. A missing date, or one
      // older than the earliest date asked for, ends the collection.
      long now = getClient().getServerTime();
      Date oldestReceived = result.getOldestUpdate();

      assert oldestReceived != null : count + " " + got;
      if (oldestReceived == null || earliestRequested != null && earliestRequested.after(oldestReceived)) {
        Log.debug("fd: oldestReceived " + formatDate(oldestReceived) + "; earliestRequested " + formatDate(earliestRequested));
        return true;
      }
      toTime = now - oldestReceived.getTime();
      return false;
    }
  }

  private String formatDate(Date date) {
    return date == null ? "null" : DATE_FORMAT.format(date);
  }

  /**
   * Until the last page is seen, the request asks for no more than the remaining budget, and at
   * least 1: with pageSize 500 and 30 remaining it asks for 30.
   */
  private IssuePageLoader buildRequest(Collection<String> issues, DownloadProgressReporter progressReporter) {
    int max;
    if (lastPage)
      max = pageSize;
    else
      max = Math.min(Math.max(1, remainingIssues), pageSize);
    if (usePager) {
      Log.debug("hfi: requesting page PP[" + pagerIndex + "]; max=" + max);
    } else {
      Log.debug("hfi: requesting page DP[" + formatAge(fromTime) + "; " + formatAge(toTime) + "]; max=" + max);
    }

    StringBuilder b = new StringBuilder();
    RssQueryBuilder.appendFilters(b, issues, fromTime, toTime);
    RssQueryBuilder.appendRssView(b, max);
    if (usePager)
      CookieUtil.appendParam(b, "pager/start", String.valueOf(pagerIndex));
    // The issue navigator URL goes in front of the query built so far.
    b.insert(0, getIssueNavigatorUrl());
    IssuePageLoader result = new IssuePageLoader(b.toString(), getClient(), this, getSession(), request, max, progressReporter);
    result.load();
    finishRequests((AuthException) null);
    return result;
  }

  /**
   * Turns an age back into a date for the log; the no-bound and pager values print as ---.
   */
  private String formatAge(long age) {
    if (age == Long.MAX_VALUE || age < 0)
      return "---";
    Date date = new Date(System.currentTimeMillis() - age);
    return formatDate(date);
  }

  /**
   * In date mode, reads the date range out of the filter strings, drops those date entries, and
   * turns the range into ages. fromTime is the server time minus the earliest date, or, when the
   * server time is 0, the earliest date's age plus one day. toTime is the youngest date's age less
   * one day, floored at 0.
   */
  private Collection<String> prepareIssues(Collection<String> subSet) {
    if (usePager) {
      toTime = -1;
      fromTime = -1;
      return subSet;
    }
    ComponentPair dates = CountIssuesTask.findDateRange(subSet);
    Date youngest = (Date) dates.getSecond();
    long now = System.currentTimeMillis();

    earliestRequested = (Date) dates.getFirst();
    if (earliestRequested == null)
      fromTime = Long.MAX_VALUE;
    else {
      long lastSyncTime = getClient().getServerTime();
      if (lastSyncTime == 0)
        fromTime = now - earliestRequested.getTime() + 86400000L;
      else
        fromTime = lastSyncTime - earliestRequested.getTime();
    }
    toTime = youngest != null ? now - youngest.getTime() - 86400000L : 0;
    if (toTime < 0)
      toTime = 0;

    subSet = CountIssuesTask.excludeDateEntries(subSet);
    return subSet;
  }

  /**
   * Splits the panel's progress into equal subtasks, one per collection, so 4 collections get a
   * quarter each. A single collection uses the panel itself, and reporters made earlier are kept.
   */
  private void initReporters(int count) {
    assert progressReporters == null || progressReporters.length == count;
    if (progressReporters == null) {
      Progress progress = request.getPanel();
      progressReporters = new Progress[count];
      if (count <= 1) {
        progressReporters[0] = progress;
      } else {
        float step = (float) 1 / count;
        for (int i = 0; i < count; i++)
          progressReporters[i] = progress.createSubtask(step, null);
      }
    }
  }

}
