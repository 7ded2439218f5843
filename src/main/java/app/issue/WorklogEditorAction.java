/*
 * Base action for worklog dialogs. updateState validates the context, optionally collects the
 * selected worklog records, and passes the issue's worklog permission value to applyEntry.
 * createDialog builds a modal, resizable dialog holding a WorklogForm and sets a LogWorkAction as
 * its operation. makeItem and toRequest convert between ItemRef and WorklogRecord, and checkAccess
 * checks permission flags for records that already have a worklog id.
 */
package app.issue;

import com.almworks.jira.provider.gui.worklog.WorklogForm;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

import org.almworks.util.Util;

public abstract class WorklogEditorAction extends BaseAction {
  /**
   * One pool per action; createDialog gives it to the dialog decorator.
   */
  public final ThreadPool pool = new ThreadPool(true);
  private final String title;
  private final boolean collectsItems;

  protected WorklogEditorAction(String title, Icon icon, boolean collectsItems) {
    super(title, icon);
    this.title = title;
    this.collectsItems = collectsItems;
  }

  @Override
  protected void updateState(PresentationContext context) {
    LinkActions.validateContext(context);
    CreateRequest request = LinkActions.createRequest(context, this);
    List list = null;
    // Records are watched and collected only for actions built to collect items; otherwise
    // applyEntry receives a null list.
    if (collectsItems) {
      context.watchRole(WorklogRecord.LOG);
      list = context.getSourceCollection(WorklogRecord.LOG);
      prepare(list);
    }

    IssuePrototypeContext prototype = IssuePrototypeContext.fromContext(request);
    if (prototype == null) {
      // Without a prototype context the action cannot proceed.
      throw new ActionException();
    }

    // A missing permissions value is treated as 0.
    applyEntry(Util.NN((Integer) prototype.getConnection().fieldBindings.worklogPermissionsField.loadValue(request.getItem()), 0), request, list, prototype);
  }

  protected abstract void applyEntry(int projectId, CreateRequest request, List items, IssuePrototypeContext prototype);

  protected void prepare(List list) {
  }

  protected ActionDialog createDialog(Component owner, Issue issue, ActionContext context) {
    ActionDialog dialog = ((DialogManager) context.getSourceObject(DialogManager.KEY)).newDialog(getDialogTitle());
    FormController controller = LinkActions.createController(issue, dialog);
    // Records are gathered here as well as in updateState, so prepare runs again on the list the
    // dialog will use.
    List list = collectsItems ? context.getSourceCollection(WorklogRecord.LOG) : null;
    this.prepare(list);
    LinkSource formSource = dialog.getContext().getSettings("form");
    WorklogForm form = new WorklogForm(formSource);
    IssueFieldContext fieldContext = IssueFieldContext.fromCreateRequest(issue);
    IssuePrototypeContext prototype = IssuePrototypeContext.fromContext(issue);
    // Both contexts are required; if either is missing the dialog fails with "no connection"
    // before the form is set up.
    if (fieldContext != null && prototype != null) {
      this.initForm(form, controller, fieldContext, prototype, issue, list, context);
      dialog.setContent(form);
      dialog.setTitle(this.buildTitle(issue, list));
      dialog.setModal(true);
      dialog.pack();
      dialog.setResizable(true);
      dialog.setDecorator(Decorators.create(dialog.getContext(), this.pool));
      dialog.setOperation(this.createController(controller, list, form, fieldContext, prototype));
      bindForm(form.getBindings(), controller);
      return dialog;
    } else {
      throw new ActionException("no connection");
    }
  }

  protected void initForm(WorklogForm form, FormController controller, IssueFieldContext fieldContext, IssuePrototypeContext prototype, Issue issue, List list, ActionContext context) {
    form.init(fieldContext, issue);
  }

  protected abstract String getDialogTitle();

  private BaseIssueAction createController(FormController controller, List list, WorklogForm form, IssueFieldContext fieldContext, IssuePrototypeContext prototype) {
    ObservableHandle handle = controller.getHandle();
    ColumnValue current = prototype.getCurrentEntry();
    return new jira.LogWorkAction(this, this.getLabel(), form, current, fieldContext, handle, list);
  }

  public abstract List buildRows(ItemRef item, List list, List list2, ObservableHandle handle, IssueFieldContext fieldContext, ColumnValue current);

  protected abstract String getLabel();

  protected String buildTitle(Issue issue, List list) {
    // For example, a title "Edit…" becomes "Edit", then gets " on " and the project name appended
    // when that name resolves.
    String result = this.title.replace("…", "");
    Connection scope = issue.getConnection();
    FieldValue project = issue.getProject();
    if (scope != null && project != null) {
      // The project name is computed through BackgroundExecutor.DEFAULT; a null result leaves the
      // title without the suffix.
      String text = (String) BackgroundExecutor.DEFAULT.compute(new LazyNameLookup(this, scope, project));
      if (text != null) {
        result = result + " on " + text;
      }
    }

    return result;
  }

  protected WorklogRecord makeItem(ItemRef item, FieldValue2 issue, int index, WorklogRecord record) {
    Artifact artifact = record == null ? null : record.getField();
    Integer worklogId = record == null ? null : record.getWorklogId();
    // With no existing record, the field and worklog id are null and the scope defaults to 1.
    int scope = record == null ? 1 : record.getScope();
    return new WorklogRecord(artifact, issue, item.getTimestamp(), item.getSequence(), TextValue.create(item.getKey()), item.getIssue(), worklogId, item.getParentId(), index, scope);
  }

  protected ItemRef toRequest(WorklogRecord record) {
    return new ItemRef
      (record.getDurationSeconds(), record.getTimestamp(), null, TextValue.textOf(record.getAuthor()), record.getValue());
  }

  /**
   * Reports the event to the listeners of the channel.
   */
  public static void fire(Object event, ThreadPool source) {
    source.fire(event);
  }

  protected static void checkAccess(int projectId, List list, IssuePrototypeContext prototype, int ownFirst, int otherFirst, int ownSecond, int otherSecond) {
    ColumnValue current = prototype.getCurrentEntry();
    if (current == null) {
      // With no current entry, records cannot be matched against it, so the action fails.
      throw new ActionException();
    } else {
      Iterator iterator = list.iterator();

      while (true) {
        WorklogRecord record;
        do {
          if (!iterator.hasNext()) {
            return;
          }

          record = (WorklogRecord) iterator.next();
        } while (record.getWorklogId() == null);

        // A record whose issue equals the current entry is checked with the own flags and any
        // other with the other flags; a single failed check aborts the action.
        boolean equals = current.equals(record.getIssue());
        if (!WorklogManager.checkFlags(projectId, equals ? ownFirst : otherFirst, equals ? ownSecond : otherSecond, equals)) {
          throw new ActionException();
        }
      }
    }
  }
}
