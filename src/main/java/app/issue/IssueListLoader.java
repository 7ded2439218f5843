package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.almworks.util.Collections15;

/**
 * The connection's sync manager: keeps the query the connection works with (its hash and pinned
 * issues), the number of issues it matches and the edition's cap on that number. A search past the
 * cap fails with a reason, and while that error stands, loads and uploads are refused. Running
 * sync jobs are registered so that stopping the connection cancels them.
 */
public abstract class IssueListLoader {
  private final int limit;
  private final IssueTableModel tableModel;
  private final Collection environments = Collections15.arrayList();
  private String queryHash;
  private Set pinnedIssues = Collections.emptySet();
  private int rowCount = -1;
  private volatile String error;
  private boolean started;

  public IssueListLoader(Storage storage, SourceRegistry tables, int limit, IssueTableModel tableModel,
    IssueSource source)
  {
    this.limit = limit;
    this.tableModel = tableModel;
  }

  /**
   * A new query hash forgets the count of the previous query.
   */
  protected synchronized void setQuery(String hash, Set pinnedIssues) {
    if (hash == null ? queryHash != null : !hash.equals(queryHash))
      rowCount = -1;
    queryHash = hash;
    this.pinnedIssues = pinnedIssues;
  }

  /**
   * Issues can be counted once the query is valid and the manager has started.
   */
  protected synchronized boolean isIndexReady() {
    return started && queryHash != null;
  }

  /**
   * Fails when the counted issues, pinned issues included, exceed the cap; the reason is kept as
   * the error. A search within the cap clears it.
   */
  protected boolean runSearch(ProgressSink progress, IssueFilter filter) {
    progress.setActivity("Checking the number of issues");
    int count;
    synchronized (this) {
      count = rowCount < 0 ? -1 : rowCount + pinnedIssues.size();
    }
    if (count > limit) {
      error = "This edition works with at most " + limit + " issues; the query matches " + count + ".";
      return false;
    }
    error = null;
    progress.setProgress(1, null);
    return true;
  }

  protected void setRowCount(int count) {
    synchronized (this) {
      rowCount = count;
    }
    updateRowCount(count);
  }

  public abstract void updateRowCount(int count);

  /**
   * Shows the new count in the issue table; called on the AWT thread.
   */
  public void update(boolean longList) {
    tableModel.fireTableDataChanged();
  }

  public String getError() {
    return error;
  }

  public String getErrorMessage() {
    return getError();
  }

  public String getReason() {
    return getError();
  }

  public void onSyncStarted(Environment environment) {
    register(environment);
  }

  public void register(Environment environment) {
    synchronized (environments) {
      if (!environments.contains(environment))
        environments.add(environment);
    }
  }

  public synchronized void start() {
    started = true;
  }

  /**
   * Cancels the registered jobs.
   */
  public void stop() {
    synchronized (this) {
      started = false;
    }
    synchronized (environments) {
      for (Object environment : environments)
        ((Environment) environment).cancel();
      environments.clear();
    }
  }
}
