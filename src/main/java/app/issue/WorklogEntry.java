package app.issue;

/**
 * Work tracked on an issue, to be logged: when it was done (milliseconds), how long (seconds), and
 * an optional comment. Entries order by time.
 */
public class WorklogEntry implements Comparable {
  private final long time;
  private final int amount;
  private final String comment;

  public WorklogEntry(long time, int amount, String comment) {
    this.time = time;
    this.amount = amount;
    this.comment = comment;
  }

  public long getTime() {
    return time;
  }

  public int getAmount() {
    return amount;
  }

  public String getComment() {
    return comment;
  }

  public int compareTo(Object o) {
    return Long.compare(time, ((WorklogEntry) o).time);
  }
}
