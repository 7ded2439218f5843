/*
 * Holder that pairs an issue column value with its key, parent id, sequence number and timestamp;
 * every field is set once in the constructor and read back through a getter. parentId is a boxed
 * Long and may be null.
 */
package app.issue;

public class ItemRef {
  private final int sequence;
  private final long timestamp;
  private final Long parentId;
  private final String key;
  private final ColumnValue issue;

  public ItemRef(int sequence, long timestamp, Long parentId, String key, ColumnValue issue) {
    this.sequence = sequence;
    this.timestamp = timestamp;
    this.parentId = parentId;
    this.key = key;
    this.issue = issue;
  }

  public int getSequence() {
    return sequence;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public Long getParentId() {
    return parentId;
  }

  public String getKey() {
    return key;
  }

  public ColumnValue getIssue() {
    return issue;
  }
}
