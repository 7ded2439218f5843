/*
 * Action that applies a worklog form to an issue. It watches the form's comment and date for state
 * updates. On execution it rebuilds the issue's worklog list through the editor, saves the list
 * through the worklogs operator and fires a logged-work event.
 */
package jira;

import app.issue.*;

import com.almworks.jira.provider.gui.worklog.WorklogForm;

import java.util.List;

import org.almworks.util.Collections15;

public class LogWorkAction extends BaseIssueAction {
  final WorklogForm form;
  final ColumnValue value;
  final IssueFieldContext fieldContext;
  final ObservableHandle handle;
  final List items;
  final WorklogEditorAction editor;

  public LogWorkAction(WorklogEditorAction editor, String s, WorklogForm form, ColumnValue value, IssueFieldContext fieldContext, ObservableHandle handle, List items) {
    super(s);
    this.editor = editor;
    this.form = form;
    this.value = value;
    this.fieldContext = fieldContext;
    this.handle = handle;
    this.items = items;
  }

  protected void updateState(PresentationContext presentation) {
    presentation.watch(form.getComment());
    presentation.watch(form.getDate());
  }

  protected void execute(ActionContext action) {
    ItemRef selection = form.getItemRef();
    // Does nothing without a selected item reference or a column value.
    if (selection == null)
      return;
    if (value == null)
      return;
    FilterOperator opType = fieldContext.getLinkContext().worklogs;
    List rawItems = (List) opType.getValue(handle);
    // Copies the current worklogs so buildRows gets its own mutable list rather than the
    // operator's value.
    List rows = Collections15.arrayList(rawItems);
    rows = editor.buildRows(selection, rows, this.items, handle, fieldContext, value);
    // When buildRows returns null, nothing is saved and no event fires.
    if (rows != null) {
      SessionContext eContext = new SessionContext();
      // The operator is first loaded into a fresh session context, then given the rows, then saved
      // back to the handle; setValue works on that loaded context.
      opType.load(eContext, handle);
      opType.setValue(eContext, rows);
      opType.save(handle, eContext);
      WorklogEditorAction.fire(new LoggedWorkEvent(form.getRequest()), editor.pool.getSource());
    }
  }
}
