/*
 * Drops the milliseconds from positive dates: for example, 1500 ms after the epoch becomes 1000.
 * Null, non-positive and whole-second dates come back as the same object.
 */
package app.issue;

import java.util.Date;

public class MillisTruncator extends FieldSetSource<Date, Date> {
  public static final MillisTruncator INSTANCE = new MillisTruncator();

  @Override
  public Date convert(Date date) {
    if (date == null) return date;
    long time = date.getTime();
    if (time <= 0) return date; // do not touch non-positive dates
    long rest = time % 1000L;
    if (rest == 0) return date;
    return new Date(time - rest);
  }
}
