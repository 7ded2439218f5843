/*
 * Value holder whose fields are all set once in the constructor.
 */
package app.issue;

public class ResultRecord {
  private final int id;
  private final String text;
  private final ColumnValue action;
  private final Artifact[] items;
  private final Long timestamp;

  public ResultRecord(int id, String text, ColumnValue action, Artifact[] items, long timestampMs) {
    this.id = id;
    this.text = text;
    this.action = action;
    // The array is stored and returned as given, so changes through either reference are shared.
    this.items = items;
    // Boxed from a long, so getTimestamp never returns null.
    timestamp = timestampMs;
  }

  public int getId() {
    return id;
  }

  public String getText() {
    return text;
  }

  public ColumnValue getAction() {
    return action;
  }

  public Artifact[] getItems() {
    return items;
  }

  public Long getTimestamp() {
    return timestamp;
  }
}
