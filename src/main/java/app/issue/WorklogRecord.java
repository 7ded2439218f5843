/*
 * Immutable record of one work-log entry: field, issue, start time, duration, author, value,
 * optional server id and sequence number, plus small integer kind and scope codes. equals and
 * hashCode cover every field, while equalsIgnoreCase compares only the entry's content.
 * withSequence derives a copy with a new sequence and kind, keeping all other fields.
 */
package app.issue;

import java.util.Comparator;
import java.util.Date;

public class WorklogRecord {

  /**
   * Kind codes accepted by the constructor; kind must be one of these five values.
   */
  public static final int KIND_0 = 0;
  public static final int KIND_1 = 1;
  public static final int KIND_2 = 2;
  public static final int KIND_3 = 3;
  public static final int KIND_4 = 4;

  public static final Logger LOG = Logger.create(WorklogRecord.class);
  public static final Comparator ORDERING = new NullsFirstComparator();

  private final Artifact field;
  private final FieldValue2 issue;
  private final long timestamp;
  private final TextValue author;
  private final ColumnValue value;
  private final int durationSeconds;

  /**
   * Null when the entry has no id yet; hasNoId reports this case.
   */
  private final Integer worklogId;

  private final Long sequenceNumber;

  private final int kind;
  /**
   * Only values 0 to 3 are accepted, checked by assertion.
   */
  private final int scope;

  public WorklogRecord(Artifact field, FieldValue2 issue, long timestamp, int durationSeconds, TextValue author, ColumnValue value, Integer id,
    Long sequenceNumber, int kind, int scope)
  {
    // An out-of-range kind or scope is caught only when assertions are enabled; otherwise the
    // value is stored as given.
    assert kind == KIND_0 || kind == KIND_1 || kind == KIND_2 || kind == KIND_3 || kind == KIND_4;
    assert scope == 0 || scope == 1 || scope == 2 || scope == 3;
    this.field = field;
    this.issue = issue;
    this.timestamp = timestamp;
    this.durationSeconds = durationSeconds;
    this.author = author;
    this.value = value;
    this.worklogId = id;
    this.sequenceNumber = sequenceNumber;
    this.kind = kind;
    this.scope = scope;
  }

  /**
   * Compares duration, start time, author, value and issue only, ignoring field, id, sequence
   * number, kind and scope. Records that differ only in those ignored fields count as equal here,
   * and a null field matches only null.
   */
  public boolean equalsIgnoreCase(WorklogRecord that) {
    if (this == that)
      return true;
    if (durationSeconds != that.durationSeconds)
      return false;
    if (timestamp != that.timestamp)
      return false;
    if (author != null ? !author.equals(that.author) : that.author != null)
      return false;
    if (value != null ? !value.equals(that.value) : that.value != null)
      return false;
    if (issue != null ? !issue.equals(that.issue) : that.issue != null)
      return false;
    return true;
  }

  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    final WorklogRecord that = (WorklogRecord) o;

    // The cheap primitive comparisons run before the object comparisons.
    if (scope != that.scope)
      return false;
    if (durationSeconds != that.durationSeconds)
      return false;
    if (kind != that.kind)
      return false;
    if (timestamp != that.timestamp)
      return false;
    if (field != null ? !field.equals(that.field) : that.field != null)
      return false;
    if (author != null ? !author.equals(that.author) : that.author != null)
      return false;
    if (sequenceNumber != null ? !sequenceNumber.equals(that.sequenceNumber) : that.sequenceNumber != null)
      return false;
    if (worklogId != null ? !worklogId.equals(that.worklogId) : that.worklogId != null)
      return false;
    if (value != null ? !value.equals(that.value) : that.value != null)
      return false;
    if (issue != null ? !issue.equals(that.issue) : that.issue != null)
      return false;
    return true;
  }

  public int hashCode() {
    int result;
    // Uses the same fields as equals, so equal records always produce equal hashes.
    result = (field != null ? field.hashCode() : 0);
    result = 31 * result + (issue != null ? issue.hashCode() : 0);
    // The long timestamp is folded into one int by XORing its high and low 32 bits before mixing.
    result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
    result = 31 * result + durationSeconds;
    result = 31 * result + (author != null ? author.hashCode() : 0);
    result = 31 * result + (value != null ? value.hashCode() : 0);
    result = 31 * result + (worklogId != null ? worklogId.hashCode() : 0);
    result = 31 * result + (sequenceNumber != null ? sequenceNumber.hashCode() : 0);
    result = 31 * result + kind;
    result = 31 * result + scope;
    return result;
  }

  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Prints only id, issue, formatted time and duration, as WL(id,issue,time,duration); a null id
    // or issue prints as null.
    builder.append("WL");
    builder.append("(");
    builder.append(worklogId);
    builder.append(",");
    builder.append(issue);
    builder.append(",");
    builder.append(DateFormats.format(new Date(timestamp)));
    builder.append(",");
    builder.append(DurationFormat.format(durationSeconds, false));
    builder.append(")");
    return builder.toString();
  }

  public Artifact getField() {
    return field;
  }

  public FieldValue2 getIssue() {
    return issue;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public int getDurationSeconds() {
    return durationSeconds;
  }

  public ColumnValue getValue() {
    return value;
  }

  public TextValue getAuthor() {
    return author;
  }

  public boolean hasNoId() {
    // True for a record not yet given a server id.
    return worklogId == null;
  }

  public Long getSequenceNumber() {
    return sequenceNumber;
  }

  public Integer getWorklogId() {
    return worklogId;
  }

  public int getKind() {
    return kind;
  }

  public int getScope() {
    return scope;
  }

  /**
   * Keeps every field except sequence number and kind, which come from the arguments; the new kind
   * goes through the same assertion check.
   */
  public WorklogRecord withSequence(Long sequenceNumber, int kind) {
    return new WorklogRecord(field, issue, timestamp, durationSeconds, author, value, worklogId, sequenceNumber, kind, scope);
  }

}
