/*
 * Counts the issues that match a set of query items by fetching an issue navigator page and
 * reading the total out of its HTML. performCleanup drives the work: it turns the UPDATED date
 * entries into two age limits in milliseconds, removes those entries, builds the navigator URL
 * with buildQuery and passes the result of countIssues to the progress counter as its position.
 * Counting yields -1 when an AuthException reaches the outer handler or when no count pattern
 * matches.
 */
package app.issue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Document;
import org.jdom.Element;

public class CountIssuesTask extends JiraClientBase {
  /**
   * Captures the digits of the tempMax parameter in a bulk-edit link's href.
   */
  private static final Pattern TEMP_MAX_PATTERN = Pattern.compile("tempMax=(\\d+)");
  private final IssueCounter progress;

  public CountIssuesTask(ProjectContext connection, IssueCounter progress) {
    super(connection, progress.getContext(), false);
    this.progress = progress;
  }

  @Override
  protected void performLoad() {
    // do nothing
  }

  /**
   * All the counting happens here, since performLoad is empty. The date range is read before
   * excludeDateEntries drops the entries it comes from.
   */
  @Override
  protected void performCleanup() {
    reset();
    progress.setProgress(0, "Counting issues");
    Collection items = progress.getItems();
    final ComponentPair date = findDateRange(items);
    Date after = (Date) date.getSecond();
    long currentTime = System.currentTimeMillis();
    // after1 is the age of the second date (the earliest SEARCH_BEFORE date) minus 86400000 ms,
    // clamped at zero, and 0 when there is no such date. Example: a date 259200000 ms old gives
    // 172800000.
    long after1 = after == null ? 0 : currentTime - after.getTime() - 86400000L;
    if (after1 < 0) after1 = 0;
    Date before = (Date) date.getFirst();
    long before1;
    // before1 is measured against the server clock. With no first date (the latest SEARCH_AFTER
    // date) it is Long.MAX_VALUE.
    if (before == null) {
      before1 = Long.MAX_VALUE;
    } else {
      long now = getClient().getServerTime();
      // A server time of 0 is treated as unknown, and the local time plus 86400000 ms is used
      // instead.
      if (now == 0)
        now = currentTime + 86400000L;
      before1 = now - before.getTime();
    }
    items = excludeDateEntries(items);

    final String query = buildQuery(this, items, before1, after1);
    int position = countIssues(this, query);
    progress.setPosition(position);
  }

  /**
   * Takes the count from the bulk-edit link first, then from the results text, and returns -1 when
   * neither finds one.
   */
  public static int countIssues(JiraClientBase jira, String query) {
    try {
      final HttpRequest req = jira.lookupScoped(query, true, "countIssues");
      try {
        req.execute();
      } catch (AuthException e) {
        // Only HTTP 400 becomes an ErrorMessageException carrying the query. Any other
        // AuthException is rethrown to the outer catch, which logs it and returns -1.
        if (e instanceof HttpStatusException && 400 == ((HttpStatusException) e).getStatusCode()) {
          throw new ErrorMessageException(e, query);
        } else {
          throw e;
        }
      }
      final Document document = req.getDocument();
      // A page that asks for login gives CredentialsRequiredException instead of a count.
      if (HtmlErrorParser.isLoginRequired(document.getRootElement())) {
        throw new CredentialsRequiredException();
      }

      Integer cnt = parseBulkEditCount(document);
      if (cnt != null) return cnt;

      cnt = parseResultsCount(document);
      return cnt == null ? -1 : cnt;
    } catch (AuthException e) {
      Log.warn("can't count " + query, e);
      return -1;
    }
  }

  /**
   * Returns N from the first anchor whose href names BulkEdit1!default.jspa and has a non-negative
   * tempMax=N, and only when the same digit string is one of the link text's whitespace-separated
   * words. Example: tempMax=137 with text "all 137 issue(s)" returns 137, while text "all issues"
   * skips that link.
   */
  private static Integer parseBulkEditCount(Document document) {
    for (Iterator it = XmlHelper.descendants(document.getRootElement(), "a"); it.hasNext();) {
      final Element a = (Element) it.next();
      final String href = XmlHelper.getAttribute(a, "href", "", true);
      final int bulkPos = href.indexOf("BulkEdit1!default.jspa");
      if (bulkPos < 0) continue;
      final Matcher tempMatch = TEMP_MAX_PATTERN.matcher(href);
      if (!tempMatch.find()) continue;
      final String maxStr = tempMatch.group(1);
      final int max = Util.toInt(maxStr, -1);
      if (max < 0) continue;
      final String text = XmlHelper.getElementText(a);
      final String[] numbers = text.split("\\s+");
      if (Arrays.asList(numbers).contains(maxStr)) {
        return max;
      }
    }
    return null;
  }

  /**
   * Tries the div with class results-count first, then every td in document order, and returns the
   * first count found.
   */
  private static Integer parseResultsCount(Document document) {
    final Element orig = XmlHelper.findElement(document.getRootElement(), "div", "class", "results-count");
    Integer cnt = findPoweredByMessage(orig);
    if (cnt != null) return cnt;

    for (Iterator it = XmlHelper.descendants(document.getRootElement(), "td"); it.hasNext();) {
      Element td = (Element) it.next();
      cnt = findPoweredByMessage(td);
      if (cnt != null) return cnt;
    }
    return null;
  }

  /**
   * Looks only at direct b or strong children. Each must parse as a non-negative integer, there
   * must be exactly three, and the third is returned. Example: bold 1, 50, 137 gives 137; two
   * bolds, four bolds or one non-numeric bold gives null.
   */
  private static Integer findPoweredByMessage(Element div) {
    if (div == null) return null;
    final List list = div.getChildren();
    if (list == null) return null;
    int cnt = 0;
    Integer value = null;
    for (Iterator it = list.iterator(); it.hasNext();) {
      Object child = it.next();
      if (child instanceof Element) {
        final Element child1 = (Element) child;
        if ("b".equalsIgnoreCase(child1.getName())
          || "strong".equalsIgnoreCase(child1.getName())) {
          final String text = XmlHelper.getText(child1);
          final int number = Util.toInt(text, -1);
          if (number < 0) return null;
          cnt++;
          if (cnt == 3) {
            value = number;
          } else if (cnt > 3) return null;
        }
      }
    }
    return value;
  }

  /**
   * Filters and defaults are appended first and the navigator URL is then inserted at the front,
   * so the result is that URL followed by the query text.
   */
  public static String buildQuery(JiraClientBase jira, Collection items, long before, long after) {
    StringBuilder builder = new StringBuilder();
    RssQueryBuilder.appendFilters(builder, items, before, after);
    RssQueryBuilder.appendDefaults(builder, 1);
    builder.insert(0, jira.getIssueNavigatorUrl());
    return builder.toString();
  }

  /**
   * Scans ReloadContext items whose getUser() is IssueField.UPDATED. SEARCH_AFTER dates keep the
   * latest and SEARCH_BEFORE dates keep the earliest; other getProject() values are ignored.
   * Returns (latest SEARCH_AFTER, earliest SEARCH_BEFORE), where either side is null if it has no
   * entry.
   */
  static ComponentPair findDateRange(Collection items) {
    Date mostRecent = null;
    Date oldest = null;
    for (Iterator it = items.iterator(); it.hasNext();) {
      final BaseMarker item = (BaseMarker) it.next();
      if (item instanceof ReloadContext) {
        final ReloadContext p = (ReloadContext) item;
        if (p.getUser() == IssueField.UPDATED) {
          final Date date = p.getDate();
          switch (p.getProject()) {
          case SEARCH_AFTER:
            if (mostRecent == null) {
              mostRecent = date;
            } else {
              mostRecent = mostRecent.compareTo(date) < 0 ? date : mostRecent;
            }
            break;

          case SEARCH_BEFORE:
            if (oldest == null) {
              oldest = date;
            } else {
              oldest = oldest.compareTo(date) > 0 ? date : oldest;
            }
            break;
          }
        }
      }
    }
    return ComponentPair.of(mostRecent, oldest);
  }

  /**
   * Returns a new list without the UPDATED ReloadContext entries that findDateRange turned into
   * limits; all other items keep their order.
   */
  static Collection excludeDateEntries(Collection items) {
    final List _items = Collections15.arrayList();
    for (Iterator it = items.iterator(); it.hasNext();) {
      final BaseMarker item = (BaseMarker) it.next();
      if (item instanceof ReloadContext) {
        if (((ReloadContext) item).getUser() == IssueField.UPDATED) continue;
      }
      _items.add(item);
    }
    return _items;
  }
}
