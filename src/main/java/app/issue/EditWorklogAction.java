/*
 * Lets the user edit exactly one selected work log entry. prepare and initForm reject any
 * selection that is not a single record. initForm loads that record into the form after the base
 * setup. buildRows then puts the edited record back into the old row list at the same position.
 */
package app.issue;

import com.almworks.jira.provider.gui.worklog.WorklogForm;

import java.util.List;

public class EditWorklogAction extends WorklogEditorAction {
  public EditWorklogAction() {
    super("Edit Work Log", IssueIcons.EDIT_WORKLOG, true);
    setDefaultPresentation(ActionTextKey.DESCRIPTION, "Edit selected work log entry");
  }

  @Override
  protected String getDialogTitle() {
    return "logwork.edit";
  }

  @Override
  protected void applyEntry(int kind, CreateRequest row, List items, IssuePrototypeContext value) {
    // The access check uses the kind, the selection and the prototype context, plus four fixed
    // numeric codes that the base class interprets.
    checkAccess(kind, items, value, 2, 4, 512, 1024);
  }

  @Override
  protected void prepare(List items) {
    if (items.size() != 1) throw new ActionException();
    WorklogRecord record = (WorklogRecord) items.get(0);
    // A record whose scope is 3 is rejected just like a missing one, so the action cannot start
    // for it.
    if (record == null || record.getScope() == 3) throw new ActionException();
  }

  @Override
  protected String getLabel() {
    return "Change &Log";
  }

  @Override
  protected void initForm(WorklogForm form, FormController controller, IssueFieldContext fieldContext, IssuePrototypeContext prototype,
    Issue logInfo, List items, ActionContext actionContext)
  {
    super.initForm(form, controller, fieldContext, prototype, logInfo, items, actionContext);
    if (items.size() != 1) throw new ActionException();
    WorklogRecord record = (WorklogRecord) items.get(0);
    if (record == null) throw new ActionException();
    // The form's request is set only after super.initForm has run, so the record's values are
    // applied last.
    form.setRequest(toRequest(record));
  }

  @Override
  public List buildRows(ItemRef item, List old, List items, ObservableHandle handle, IssueFieldContext fieldContext,
    ColumnValue column)
  {
    if (items.size() != 1) {
      assert false : items;
      return null;
    }
    WorklogRecord record = (WorklogRecord) items.get(0);
    // indexOf relies on equals, so the selected record must still be in old; if it is not, null is
    // returned instead of a list.
    int orig = old.indexOf(record);
    if (orig < 0) {
      assert false : record + " " + old;
      return null;
    }
    WorklogRecord newRecord = makeItem(item, record.getIssue(), 2, record);
    // Null means nothing changed when compared ignoring case; otherwise old is modified in place
    // at the original index and returned.
    if (newRecord.equalsIgnoreCase(record))
      return null;
    old.set(orig, newRecord);
    return old;
  }
}
