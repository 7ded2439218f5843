package app.issue;

import java.util.Date;

import org.almworks.util.TypedKey;

/**
 * One end of a date filter's range: FIRST is the earliest date let through, SECOND the latest.
 */
public class DateRef {
  public static final TypedKey FIRST = TypedKey.create("firstDate", DateRef.class);
  public static final TypedKey SECOND = TypedKey.create("secondDate", DateRef.class);

  private final Artifact field;
  private final Date date;

  public DateRef(Artifact field, Date date) {
    this.field = field;
    this.date = date;
  }

  public Artifact getField() {
    return field;
  }

  public Date getDate() {
    return date;
  }
}
