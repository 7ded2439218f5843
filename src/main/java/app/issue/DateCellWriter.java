package app.issue;

import java.text.DateFormat;
import java.util.Date;

class DateCellWriter implements CellValueWriter<Date>, ValueWriter {
  private final DateFormat timeFormat;
  private final DateFormat dayFormat;

  /**
   * The first format gives the cell text, the second the tooltip.
   */
  public DateCellWriter(DateFormat format1, DateFormat format2) {
    dayFormat = format1;
    timeFormat = format2;
  }

  /**
   * Writes the cell text of a date; dates within one day of the epoch write nothing.
   */
  public void write(OutputFormat format, TextSink sink, Object value) {
    Date date = (Date) value;
    if (date != null && Math.abs(date.getTime()) >= 86400000L)
      sink.append(dayFormat.format(new Date(date.getTime())));
  }

  @Override
  public void write(final CellContext cell, final RendererState r, Date date) {
    // dates within one day of the epoch are left empty
    if (date == null || Math.abs(date.getTime()) < 86400000L)
      return;
    // The formatters receive a copy, not the caller's Date.
    date = new Date(date.getTime());
    r.setText(dayFormat.format(date));
    r.setToolTip(timeFormat.format(date));
  }
}
