package app.issue;

import java.util.Iterator;
import java.util.List;

/**
 * Arithmetic of tracked time: durations are in seconds, times in milliseconds.
 */
class WorklogMath {
  /**
   * The shortest work that is logged: the server counts work in minutes.
   */
  static final int MIN_AMOUNT = 60;

  private WorklogMath() {
  }

  static long toMillis(int seconds) {
    return seconds * 1000L;
  }

  /**
   * Spreads the delta over the amounts in place: each gets an equal share and the last the
   * remainder; no amount falls below zero.
   */
  static void distribute(List amounts, int delta) {
    int n = amounts.size();
    if (n == 0)
      return;
    int share = delta / n;
    for (int i = 0; i < n; i++) {
      int add = i == n - 1 ? delta - share * (n - 1) : share;
      amounts.set(i, Integer.valueOf(Math.max(0, ((Integer) amounts.get(i)).intValue() + add)));
    }
  }

  /**
   * The remaining estimate after the entries: the estimate itself, or when subtractLogged is set,
   * the estimate less the entries' time, never below zero.
   */
  static Integer computeDelta(List entries, EstimateChange estimate, boolean subtractLogged) {
    int remaining = estimate.getSeconds();
    if (subtractLogged && entries != null) {
      for (Iterator ii = entries.iterator(); ii.hasNext();)
        remaining -= ((WorklogEntry) ii.next()).getAmount();
    }
    return Integer.valueOf(Math.max(0, remaining));
  }

  /**
   * Gives an issue's time spent: the total of its work log records that are not deleted.
   */
  static ValueResolver createLoader() {
    return new ValueResolver() {
      public FieldValue2 resolveIssue(Issue issue) {
        IssueFieldContext context = issue == null ? null : IssueFieldContext.of(issue);
        if (context == null)
          return FieldValue2.NONE;
        List records = (List) context.getFields().worklogs.get(issue.getSessionContext());
        int seconds = 0;
        if (records != null) {
          for (Iterator ii = records.iterator(); ii.hasNext();) {
            WorklogRecord record = (WorklogRecord) ii.next();
            if (record.getScope() != 3)
              seconds += record.getDurationSeconds();
          }
        }
        return new ColumnValue(null, (seconds / 60) + "m", SortKey.of(seconds), String.valueOf(seconds), null);
      }
    };
  }
}
