package app.issue;

import java.util.Date;

import org.almworks.util.TypedKey;

/**
 * A filter on a date field open at one end: under NEWER the items dated after the date, under
 * OLDER those dated before it.
 */
public class DateKeys implements FilterResult {
  public static final TypedKey NEWER = TypedKey.create("newer", DateKeys.class);
  public static final TypedKey OLDER = TypedKey.create("older", DateKeys.class);

  /**
   * The pipeline step that puts the date filters of a query in order.
   */
  public static final FilterOps SORTED = new FilterOps("sorted dates");

  private final Artifact field;
  private final Date date;
  private final boolean newer;

  public DateKeys(Artifact field, Date date, boolean newer) {
    this.field = field;
    this.date = date;
    this.newer = newer;
  }

  public Artifact getField() {
    return field;
  }

  public Date getDate() {
    return date;
  }

  public boolean isNewer() {
    return newer;
  }
}
