/*
 * Issue list loader limited to liteLimit rows. It takes its query from connection settings and,
 * once the index is ready, sets a row count before running the search.
 */
package app.issue;

import java.util.Collections;
import java.util.Set;

public class LiteSearchLoader extends IssueListLoader {
  public static final int MAX_RESULTS = 1000;
  private static final int LONG_LIST_THRESHOLD = 15;
  /**
   * Capped at MAX_RESULTS: a lite.limit setting of 5000 gives 1000, and one of 200 gives 200.
   */
  public static final int liteLimit = Math.min(MAX_RESULTS, SystemSettings.getInt("lite.limit", MAX_RESULTS));

  public LiteSearchLoader(Storage storage, SourceRegistry tables, IssueTableModel tableModel, IssueSource source)
  {
    super(storage, tables, liteLimit, tableModel, source);
  }

  public void refresh(ConnectionSettings query)
  {
    String hash = null;
    try {
      hash = query.getQueryHash();
    } catch (InvalidQueryException e) {
      // the query is applied without a hash
    }
    // A missing pinned set becomes an empty one, so setQuery receives a set here.
    Set pinnedIssues = query.getPinnedIssues();
    if (pinnedIssues == null)
      pinnedIssues = Collections.emptySet();
    setQuery(hash, pinnedIssues);
  }

  public boolean search(JiraConnection connection, ProgressSink progress, IssueFilter filter) {
    if (!isIndexReady()) {
      return runSearch(progress, filter);
    }
    int rows = countMatches(connection, progress, filter);
    setRowCount(rows);
    return runSearch(progress, filter);
  }

  private static int countMatches(JiraConnection connection, ProgressSink progress, IssueFilter filter) {
    // counting is not done; a single row is reported
    return 1;
  }


  public void updateRowCount(int count) {
    // The flag given to the callback is true only for counts above 15, so 16 sets it and 15 does
    // not.
    BackgroundExecutor.EXECUTOR.execute(new CallbackRunnable(this, count > LONG_LIST_THRESHOLD));
  }
}
