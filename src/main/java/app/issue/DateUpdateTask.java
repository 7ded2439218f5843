/*
 * When fired, copies the field context's current value, cast to Date, into the date picker; a
 * value of another type fails the cast.
 */
package app.issue;

import java.util.Date;

class DateUpdateTask extends GuardedAction {
  final DatePicker updater;
  final FieldContext field;
  final DateFieldType owner;

  DateUpdateTask(DateFieldType dateFieldType, DatePicker fc, FieldContext field) {
    owner = dateFieldType;
    updater = fc;
    this.field = field;
  }

  protected void fire() {
    Date value = (Date) field.getValue();
    updater.setDate(value);
  }
}
