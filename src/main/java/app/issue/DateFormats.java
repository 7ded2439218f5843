package app.issue;

import java.text.DateFormat;
import java.util.Date;

/**
 * Dates as the client shows them: date and time, in the user's locale.
 */
public class DateFormats {
  public static String format(Date date) {
    return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
  }
}
