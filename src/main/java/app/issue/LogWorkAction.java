/*
 * A worklog editor action labelled Log Work that adds one new row for the base item.
 */
package app.issue;

import java.util.List;

public class LogWorkAction extends WorklogEditorAction {

  public LogWorkAction() {
    super("Log Work\u2026", IssueIcons.LOG_WORK, false);
    setDefaultPresentation(ActionTextKey.TOOLTIP, "Add entry to selected issue's work log");
  }

  @Override
  protected void applyEntry(int selectedJob, CreateRequest jobBase, List jobSelection, IssuePrototypeContext pc) {
    // The action fails with ActionException when checkFlags rejects the selected job for these
    // arguments; otherwise applyEntry does nothing more.
    if(!WorklogManager.checkFlags(selectedJob, 1, 256, true))
      throw new ActionException();
  }

  @Override
  protected String getDialogTitle() {
    return "logwork";
  }

  @Override
  protected String getLabel() {
    return "Add to &Log";
  }

  @Override
  public List buildRows(ItemRef jobBase, List jobSelection, List originalEstimates, ObservableHandle remainingEstimates, IssueFieldContext context,
      ColumnValue jobPk) {
    // The caller's selection list is changed in place and returned.
    jobSelection.add(makeItem(jobBase, jobPk, 1, null));
    return jobSelection;
  }
}
