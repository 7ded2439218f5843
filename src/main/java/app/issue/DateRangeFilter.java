package app.issue;

import java.util.Date;

/**
 * A search filter on a date attribute: an item passes when its date lies in the range. A null end
 * leaves that side open; an item without the date does not pass.
 */
public class DateRangeFilter implements FilterResult, Expression {
  private final Artifact attribute;
  private final Date from;
  private final Date to;

  public DateRangeFilter(Artifact attribute, Date from, Date to) {
    this.attribute = attribute;
    this.from = from;
    this.to = to;
  }

  public Artifact getAttribute() {
    return attribute;
  }

  public Date getFrom() {
    return from;
  }

  public Date getTo() {
    return to;
  }

  public boolean matches(ArtifactValue item) {
    Date date = (Date) item.get(attribute, Date.class);
    return date != null && (from == null || !date.before(from)) && (to == null || !date.after(to));
  }
}
