/*
 * Custom field type for date and date-time values. Two factories choose short display and long
 * sort formats plus the withTime flag, which then decides the comparison granularity, the upload
 * format and the editor's picker format. Equality is checked to the minute or to the calendar day.
 * The after and before search keys get relative-date operators, and uploads send a string
 * formatted with the field's configured format.
 */
package app.issue;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JComponent;

import org.almworks.util.Log;
import org.almworks.util.TypedKey;

class DateFieldType extends AbstractCustomField2 {
  private static final NamedLookup renderer = new DateParser();
  private final boolean withTime;

  private DateFieldType(boolean withTime, ValueWriter valueWriter, String name, ColumnWidths sampleValue) {
    super(ValueTypes.DATE, Date.class, valueWriter, name, renderer, sampleValue, Alignment.DEFAULT, null, null);
    this.withTime = withTime;
  }

  public static DateFieldType dateOnly() {
    DateFormat renderFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    DateFormat sortFormat =  DateFormat.getDateInstance(DateFormat.LONG);
    ValueWriter valueWriter = new DateCellWriter(renderFormat, sortFormat);
    return new DateFieldType(false, valueWriter, "DATE", ColumnWidths.sample("m22/22/2222"));
  }

  public static DateFieldType dateTime() {
    DateFormat renderFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    DateFormat sortFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
    ValueWriter valueWriter = new DateCellWriter(renderFormat, sortFormat);
    return new DateFieldType(true, valueWriter, "DATETIME", ColumnWidths.sample("m22/22/2222 11:11 am"));
  }

  public boolean isWithTime() {
    return withTime;
  }

  public boolean datesEqual(Date d1, Date d2, ConfiguredField configuredField) {
    if (d1 == d2)
      return true;
    if (d1 == null || d2 == null)
      return false;
    boolean res;
    // Truncates milliseconds to whole minutes, so 10:15:05 and 10:15:59 are equal while 10:15:59
    // and 10:16:00 are not.
    if (withTime) {
      long d1Minutes = d1.getTime() / 60000;
      long d2Minutes = d2.getTime() / 60000;
      res = d1Minutes == d2Minutes;
    } else {
      // Without time, two dates are equal when they have the same day number in the JVM's default
      // time zone, so the result can change with that zone.
      TimeZone timeZone = TimeZone.getDefault();
      long day1 = DayNumbers.of(d1.getTime(), timeZone);
      long day2 = DayNumbers.of(d2.getTime(), timeZone);
      res = day1 == day2;
    }
    return res;
  }

  @Override
  public SearchOperators getStore(TypedKey typedKey) {
    SearchOperators option = null;
    // Keys are compared by identity, and any other key falls back to the superclass.
    if (typedKey == SearchOperators.dateAfterKey) {
      option = createOption(true);
    } else if (typedKey == SearchOperators.dateBeforeKey) {
      option = createOption(false);
    }
    if (option != null)
      return option;
    return super.getStore(typedKey);
  }

  @Override
  public void writeToDocument(IssueRequestParams requestParams, Bindings bindings, ConfiguredField configuredField, ArtifactValue artifactValue) {
    String value = "";
    // With null bindings the value stays an empty string and is still sent as a parameter. A null
    // field value or a missing date format sends nothing at all.
    if (bindings != null) {
      Object cf_value = configuredField.readValue(bindings);
      Log.debug("[DTF] uploading " + configuredField + " [" + cf_value + "]");
      if (cf_value instanceof Date) {
        DateFormat df = configuredField.getSettings().getConfiguredDateFormat(configuredField, withTime);
        if (df == null) {
          Log.warn("can't add update for custom field " + configuredField.getName());
          value = null;
        } else {
          value = df.format((Date) cf_value);
        }
      } else {
        // The assertion expects only null here; with assertions disabled, any non-Date value is
        // logged and not sent.
        Class<?> cls = cf_value == null ? null : cf_value.getClass();
        assert cf_value == null : cf_value + " " + cls;
        Log.warn("date " + cf_value + " " + cls + " for custom field " + configuredField.getName());
        value = null;
      }
    }
    if (value != null) {
      Log.debug("[DTF] uploading " + configuredField + " value [" + value + "]");
      requestParams.addParam(configuredField.getId(), value);
    }
  }

  private SearchOperators createOption(boolean isAfter) {
    return new RelativeDateRenderer(this, isAfter);
  }

  @Override
  public JComponent createEditor(FieldContext fieldContext) {
    String sourceName = fieldContext.getSourceName();
    // Searchable sources get no editor: null is returned before any picker or task is created.
    if (JiraFieldTypes.isSearchable(sourceName))
      return null;
    // The picker format follows withTime, matching the short render format the factories chose.
    DateFormat dateFormat = withTime ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT) :
      DateFormat.getDateInstance(DateFormat.SHORT);
    DatePicker picker = new DatePicker(dateFormat, TimeZone.getDefault());
    DateUpdateTask updateTask = new DateUpdateTask(this, picker, fieldContext);
    fieldContext.setValue(updateTask);
    picker.setDate((Date) fieldContext.getValue());
    EditorField editor = picker.getEditor();
    // The listener lives for the field context's lifespan and is given the update task's state.
    editor.addListener(
      fieldContext.getLifespan(), new DeferredValueTask(this, updateTask.getState(), fieldContext, editor));
    fieldContext.setValue(editor);
    return picker;
  }

  @Override
  public Renderer getDisplayValue(ConfiguredField configuredField) {
    return Renderer.TEXT;
  }

  @Override
  public boolean isReadOnly(ConfiguredField configuredField) {
    return false;
  }

  @Override
  public boolean valuesEqual(Comparable comparable1, Comparable comparable2, ConfiguredField configuredField) {
    // Both overloads cast to Date, so a non-Date argument throws ClassCastException.
    return datesEqual((Date) comparable1, (Date) comparable2, configuredField);
  }

  @Override
  public boolean valuesEqual(Object obj1, Object obj2, ConfiguredField configuredField) {
    return datesEqual((Date) obj1, (Date) obj2, configuredField);
  }
}
