/*
 * Renders a worklog record's date cell: a null record draws nothing, otherwise renderPrefix draws
 * the shared prefix and the timestamp follows through DateFormats.format.
 */
package app.issue;

import java.util.Date;

final class DateCellRenderer implements CellRenderer<WorklogRecord> {
  @Override
  public void render(CellState renderer, CellCanvas fc, WorklogRecord value) {
    if (value == null)
      return;
    IssueWorklogModelImpl.renderPrefix(value, fc, renderer);
    long timestamp = value.getTimestamp();
    // timestamps within the first day are treated as unset
    if (timestamp > 86400000L) {
      Date date = new Date(timestamp);
      fc.appendText(DateFormats.format(date));
    }
  }
}
