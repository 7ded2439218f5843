/*
 * Formats dates as strings with the date format held in the owning client's settings. It returns
 * null for a null date, a missing format or a formatting failure.
 */
package app.issue;

import java.text.DateFormat;
import java.util.Date;

import org.almworks.util.Log;

class DateFormatConverter extends FieldSetSource<Date, String> {
  final JiraClientBase owner;

  DateFormatConverter(JiraClientBase owner) {
    this.owner = owner;
  }

  @Override
  public String convert(Date date) {
    if (date == null)
      return null;
    // The format is read again on every call rather than kept in a field.
    DateFormat format = (DateFormat) owner.getSettings().get(ClientKeys.dateFormatKey);
    if (format == null)
      return null;
    try {
      return format.format(date);
    } catch (Exception e) {
      Log.warn("cannot convert date " + date);
      return null;
    }
  }
}
