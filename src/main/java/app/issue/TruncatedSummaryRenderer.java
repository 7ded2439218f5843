/*
 * Draws a worklog record in a cell: the prefix from IssueWorklogModelImpl.renderPrefix, then
 * getAuthor's text cut to 80 characters plus an ellipsis, so 100 characters become 81.
 */
package app.issue;

final class TruncatedSummaryRenderer implements CellRenderer<WorklogRecord> {
  @Override
  public void render(CellState cell, CellCanvas cellOutput, WorklogRecord worklogRecord) {
    if(worklogRecord == null)
      return;
    IssueWorklogModelImpl.renderPrefix(worklogRecord, cellOutput, cell);
    TextValue summarytext = worklogRecord.getAuthor();
    if(summarytext == null || summarytext.isBlank())
      return;
    String s = summarytext.getText();
    if(s == null)
      return;
    if(s.length() > 80)
      s = s.substring(0, 80) + "\u2026";
    cellOutput.appendText(s);
  }
}
