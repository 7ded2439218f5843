/*
 * Copies summary, assignee, reporter, created and updated for the model from the field set into
 * the view, then invalidates and repaints it. The casts require those values to be String,
 * FieldValue2 and Date, or null.
 */
package app.issue;

import java.util.Date;

class ViewRefresher implements Refreshable {
  private final ObservableHandle model;
  private final ArtifactInfoView view;
  private final IssueFieldSet source;

  public ViewRefresher(IssueFieldSet source, ObservableHandle model, ArtifactInfoView view)
  {
    this.source = source;
    this.model = model;
    this.view = view;
  } 

  public void refresh()
  {
    IssueFieldSet keyMap = source;
    view.setText((String) keyMap.summary.getValue(model));
    view.setAssignee((FieldValue2) keyMap.assignee.getValue(model));
    view.setReporter((FieldValue2) keyMap.reporter.getValue(model));
    view.setCreated((Date) keyMap.created.getValue(model));
    view.setUpdated((Date) keyMap.updated.getValue(model));
    view.invalidate();
    view.repaint();
  }
}
