package app.issue;

import java.text.DateFormat;
import java.util.TimeZone;

/**
 * A date field of a form, in the short date format of the default time zone.
 */
public class DateField extends DatePicker {
  public DateField() {
    super(DateFormat.getDateInstance(DateFormat.SHORT), TimeZone.getDefault());
  }

  /**
   * The field is as wide as this many date characters.
   */
  public void setDisplayRows(int rows) {
    getEditor().setColumns(rows * 2);
  }
}
