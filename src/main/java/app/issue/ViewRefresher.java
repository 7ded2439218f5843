package app.issue;

import java.util.Date;

class ViewRefresher implements Refreshable {
  private final ObservableHandle model;
  private final SummaryPanel view;
  private final IssueFieldSet source;

  public ViewRefresher(IssueFieldSet source, ObservableHandle model, SummaryPanel view)
  {
    this.source = source;
    this.model = model;
    this.view = view;
  } 

  /**
   * Each cast must match the type the field returns. invalidate and repaint come after all five
   * setters, so one repaint shows every value.
   */
  public void refresh()
  {
    IssueFieldSet keyMap = source;
    view.setText((String) keyMap.text.getValue(model));
    view.setAssignee((Artifact) keyMap.assignee.getValue(model));
    view.setReporter((Artifact) keyMap.reporter.getValue(model));
    view.setCreated((Date) keyMap.created.getValue(model));
    view.setUpdated((Date) keyMap.updated.getValue(model));
    view.invalidate();
    view.repaint();
  }
}
