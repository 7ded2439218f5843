package app.issue;

import java.util.Date;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Loads one page of the issue feed through the loader, which keeps the request pending until it
 * finishes its requests, and hands each issue to the find request. It counts the issues read and
 * those new to the request, and notes the oldest update time on the page.
 */
class IssuePageLoader {
  private final String url;
  private final JiraClientBase loader;
  private final AbortGuard guard;
  private final FindIssuesTask request;
  private final int max;
  private final DownloadProgressReporter progress;
  private int loadedCount;
  private int acceptedCount;
  private Date oldestUpdate;

  public IssuePageLoader(String url, Output client, JiraClientBase loader, AbortGuard guard, FindIssuesTask request,
    int max, DownloadProgressReporter progress)
  {
    this.url = url;
    this.loader = loader;
    this.guard = guard;
    this.request = request;
    this.max = max;
    this.progress = progress;
  }

  public void load() {
    HttpRequest hr = loader.lookupScoped(url, true, "issues");
    hr.execute();
    Document document = hr.getXmlDocument();
    for (Iterator ii = IssueXmlReader.getItems(document, url); ii.hasNext();) {
      guard.check();
      IssueBuilder issue = IssueXmlReader.parseItem((Element) ii.next(), url, loader.getBaseUrl());
      int before = request.closeSafely();
      request.addIssue(issue, false);
      if (request.closeSafely() > before)
        acceptedCount++;
      loadedCount++;
      Date updated = (Date) issue.getValue(IssueField.UPDATED);
      if (updated != null && (oldestUpdate == null || updated.before(oldestUpdate)))
        oldestUpdate = updated;
      progress.advance(1);
    }
  }

  public int getLoadedCount() {
    return loadedCount;
  }

  public int getAcceptedCount() {
    return acceptedCount;
  }

  /**
   * A page with fewer issues than asked for is the last one.
   */
  public boolean isLastPage() {
    return loadedCount < max;
  }

  public Date getOldestUpdate() {
    return oldestUpdate;
  }
}
