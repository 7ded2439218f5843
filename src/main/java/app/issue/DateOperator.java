package app.issue;

import java.util.Date;

/**
 * A date field of an issue, such as its due date.
 */
public class DateOperator extends FilterOperator<Date> {
  public DateOperator(String fieldKey, String name) {
    super(fieldKey, name);
  }
}
