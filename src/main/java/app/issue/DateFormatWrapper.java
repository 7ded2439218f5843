package app.issue;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Date;

/**
 * A DateFormat that several threads may share: every call goes to the wrapped format under its
 * lock.
 */
public class DateFormatWrapper extends DateFormat {
  private final DateFormat format;

  public DateFormatWrapper(DateFormat format) {
    this.format = format;
    setCalendar(format.getCalendar());
    setNumberFormat(format.getNumberFormat());
  }

  public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
    synchronized (format) {
      return format.format(date, toAppendTo, fieldPosition);
    }
  }

  public Date parse(String source, ParsePosition pos) {
    synchronized (format) {
      return format.parse(source, pos);
    }
  }
}
