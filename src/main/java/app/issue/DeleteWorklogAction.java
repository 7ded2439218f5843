/*
 * Defines the action that deletes selected work log entries. prepare rejects an empty selection,
 * and also one in which every entry's getScope is already 3. initForm shows a single entry
 * read-only, or only the summed duration when there are several. buildRows replaces each chosen
 * record in the row list with a copy whose sequence is 3 under the original item's parent.
 * buildTitle states the entry count and, when the name can be looked up, the issue.
 */
package app.issue;

import com.almworks.jira.provider.gui.worklog.WorklogForm;

import java.util.Iterator;
import java.util.List;

public class DeleteWorklogAction extends WorklogEditorAction {
  public DeleteWorklogAction() {
    super("Delete Work Log", IssueIcons.DELETE_WORKLOG, true);
    setDefaultPresentation(ActionTextKey.SHORT_DESCRIPTION, "Delete selected work log entry");
  }

  @Override
  protected String getDialogTitle() {
    return "logwork.delete";
  }

  @Override
  protected void applyEntry(int flags, CreateRequest request, List list, IssuePrototypeContext prototypeContext) {
    // permission bits that allow deleting work logs
    checkAccess(flags, list, prototypeContext, 2, 16, 2048, 4096);
  }

  @Override
  protected void prepare(List list) {
    // An empty selection has nothing to delete, so the action throws ActionException.
    if (list.size() < 1)
      throw new ActionException();
    // nothing to do when every entry is already marked as deleted (state 3)
    boolean allDeleted = true;
    for (Iterator i = list.iterator(); i.hasNext();) {
      WorklogRecord entry = (WorklogRecord) i.next();
      if (entry.getScope() != 3) {
        allDeleted = false;
        break;
      }
    }
    if (allDeleted) {
      throw new ActionException();
    }
  }

  @Override
  protected String getLabel() {
    return "Delete &Log";
  }

  @Override
  protected void initForm(WorklogForm form, FormController dialogMode, IssueFieldContext fieldContext, IssuePrototypeContext prototypeContext, Issue issue, List availability, ActionContext context) {
    super.initForm(form, dialogMode, fieldContext, prototypeContext, issue, availability, context);
    if (availability.isEmpty())
      throw new ActionException();
    // With one entry, its values fill the form and editing is blocked. With several, e.g. entries
    // of 1800 and 3600 seconds, the form shows a total of 5400.
    if (availability.size() == 1) {
      form.setRequest(toRequest((WorklogRecord) availability.get(0)));
      form.makeReadOnly();
    } else {
      int total = 0;
      for (Iterator i = availability.iterator(); i.hasNext();) {
        WorklogRecord wr = (WorklogRecord) i.next();
        total += wr.getDurationSeconds();
      }
      form.setTotalSeconds(total);
    }
  }

  @Override
  public List buildRows(ItemRef original, List list, List records, ObservableHandle mixed, IssueFieldContext fieldContext, ColumnValue prototypeStorage) {
    for (Iterator i = records.iterator(); i.hasNext();) {
      WorklogRecord wr = (WorklogRecord) i.next();
      int index = list.indexOf(wr);
      // A record that is not in the list fails the assertion when assertions are enabled;
      // otherwise it is skipped and the rest are still marked.
      if (index < 0) {
        assert false : wr + " " + list;
        continue;
      }
      // state 3 marks the entry as deleted
      list.set(index, wr.withSequence(original.getParentId(), 3));
    }
    return list;
  }

  @Override
  protected String buildTitle(Issue issue, List list) {
    // The wording follows the count, e.g. 1 gives "Delete 1 Work Log Entry" and 3 gives "Delete 3
    // Work Log Entries".
    String title = "Delete " + list.size() + (list.size() == 1 ? " Work Log Entry" : " Work Log Entries");
    Connection provider = issue.getConnection();
    FieldValue itemKey = issue.getFieldValue();
    if (provider != null && itemKey != null) {
      // The name lookup runs through BackgroundExecutor.DEFAULT. A non-null result is appended
      // after " on ", and a null result leaves the title as the count alone.
      String issueName = (String) BackgroundExecutor.DEFAULT.compute(
        new LazyNameLookup(this, provider, itemKey)
      );
      if (issueName != null)
        title += " on " + issueName;
    }
    return title;
  }
}
