package app.issue;

import java.awt.Font;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.detach.Lifespan;

/**
 * The work log of the issue view. While its table is shown it follows the work log records that
 * the view's handle holds under the work log field: it lists them, sums up their time and marks
 * the entries changed locally. Delete in the table runs the delete action on the issue.
 */
class IssueWorklogModelImpl {
  final WorklogView view = new WorklogView();
  final FilterOperator selectionModel;
  final RequestListener changeListener = new ChangeListenerAdapter(this);
  boolean hasSelection;
  String selectionInfo;

  IssueWorklogModelImpl(FilterOperator worklogs) {
    selectionModel = worklogs;
    view.setDeleteAction(new RefreshAction(this));
    ViewListener.DEFAULT.attach(view, new LifespanListener(this));
  }

  /**
   * New and edited entries, not yet uploaded, are shown in italics; deleted ones are marked.
   */
  static void renderPrefix(WorklogRecord record, CellCanvas canvas, CellState state) {
    if (record.getScope() == 3)
      canvas.appendText("(deleted) ");
    if (record.getScope() != 0)
      canvas.setFontStyle(Font.ITALIC);
  }

  void attachView(Lifespan lifespan, ObservableHandle handle) {
    view.setSource(new ValueSource(lifespan, handle));
    lifespan.add(new SourceResetDetach(this));
    LoadCallback callback = new LoadCallback(this, handle, view);
    handle.addListener(lifespan, callback);
    callback.refresh();
  }

  void loadRecords(RecordLoader loader, List records) {
    loader.load(records);
  }

  /**
   * The number of entries and the time they log, deleted entries left out: "2 entries, 1h 30m".
   */
  String describe(List records) {
    int count = 0;
    int total = 0;
    for (Iterator ii = records.iterator(); ii.hasNext();) {
      WorklogRecord record = (WorklogRecord) ii.next();
      if (record.getScope() != 3) {
        count++;
        total += Math.max(record.getDurationSeconds(), 0);
      }
    }
    return count + (count == 1 ? " entry, " : " entries, ") + DurationFormat.format(total, true);
  }

  void updateState() {
    view.setInfo(hasSelection ? selectionInfo : "No work logged");
  }
}
