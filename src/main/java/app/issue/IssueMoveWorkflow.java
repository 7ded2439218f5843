/*
 * Carries out a requested project, issue-type or parent change by walking the server's HTML form
 * pages for an issue. performCleanup reads the requested values from the request params. It may
 * first change a subtask's parent or run the ConvertSubTask pages. It then picks one of three form
 * chains and finishes with the shared workflow, fields and confirm steps in runMoveSteps. The form
 * object holds the current page, so each step selects a form before setting values and submitting.
 * changedKeys and customFieldIds record what was sent; newDueDateHandler then strips those entries
 * from the params and empties both sets.
 */
package app.issue;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Element;

class IssueMoveWorkflow extends JiraClientBase {

  /**
   * Gives access to the change tracker and the request params; releaseContext is called again in
   * each helper rather than passing params around.
   */
  private final MoveIssueChange context;
  private final FormPage form;
  /**
   * IssueField keys whose values were placed on a submitted form; they are removed from the params
   * once the steps finish.
   */
  private final Set changedKeys = Collections15.hashSet();
  /**
   * Custom field ids filled by fillCreateForm; they are removed from the params with removeParams.
   */
  private final Set customFieldIds = Collections15.hashSet();

  public IssueMoveWorkflow(ProjectContext proj, MoveIssueChange context) {
    super(proj, context.getContext(), true);
    this.context = context;
    form = new FormPage(this, context);
  }

  @Override
  protected void performLoad() {
    // Clearing both sets here keeps keys recorded in an earlier run from being stripped from the
    // new params.
    form.reset();
    changedKeys.clear();
    customFieldIds.clear();
  }

  @Override
  protected void performCleanup() {
    changedKeys.clear();
    customFieldIds.clear();
    final ChangeTracker ct = context.getSource();
    IssueRequestParams params = context.releaseContext();
    // A null MOVE_TO_PARENT means no parent change was requested, a blank value after trimming
    // selects convertToSubtask, and any other value is the new parent key.
    String mpValue = (String) params.getValue(IssueField.MOVE_TO_PARENT);
    if (mpValue != null) {
      mpValue = mpValue.trim();
      final boolean change;
      if (mpValue.length() > 0)
        change = changeSubTaskParent(mpValue);
      else
        change = convertToSubtask();
      // After a parent change the issue is reloaded. If its parent now equals the requested key,
      // mpValue is nulled so the move steps do not ask for it again, and the source timestamp is
      // taken from UPDATED.
      if (change) {
        IssueBuilder builder = null;
        try {
          builder = getIssue(context.closeSafely(), "postLoad");
          if (checkMovedKey(mpValue, (String) builder.getValue(IssueField.PARENT))) mpValue = null;
        } catch (FilterException e) {
          throw new CompatibilityException("Failed to load " + context.closeSafely());
        }
        context.getSource().setTimestamp((Date) builder.getValue(IssueField.UPDATED));
      }
    }
    Object pid = params.getValue(IssueField.PROJECT_ID);
    Object type = params.getValue(IssueField.TYPE_ID);
    // With no project, type or parent request, the move form is never loaded.
    if (pid == null && type == null && mpValue == null) return;
    form.loadIssue(ct, "move");
    // Repeats the parent check against the freshly loaded move page.
    if (checkMovedKey(mpValue, (String) form.getFormValue(IssueField.PARENT))) mpValue = null;

    // With nothing differing from the server, only the keys already sent are dropped from the
    // params.
    if (!isMoveRequired(params, mpValue)) {
      newDueDateHandler();
      return;
    }

    // Action names for the subtask-type and regular-move chains; the convert branch replaces all
    // four.
    String moveWorkflowAction = "MoveIssueUpdateWorkflow.jspa";
    String moveFormsAction = "MoveIssueUpdateFields.jspa";
    String moveConfirmAction = "MoveIssueConfirm.jspa";
    String nextStatusField = "beanTargetStatusId";
    // A parent on the form selects the subtask type change. A null mpValue selects a regular move.
    // Otherwise the issue is converted to a subtask under mpValue. For example, an issue with no
    // parent, a new TYPE_ID and no parent request takes the middle branch.
    if (form.getFormValue(IssueField.PARENT) != null) {
      startMoveSubtask();
      form.checkOptionAndSet("operation", "move.subtask.type.operation.name", "Change Sub-Task Type");
      form.submitForm(true, "moveSubtask.0");
      form.selectFormByAction("MoveSubTaskType.jspa");
      setIssueType();
      form.submitForm(true, "moveSubtask.1");
    } else if (mpValue == null) {
      form.moveToSubtask("/secure/MoveIssue", "move.0-start", true);
      form.selectFormByAction("MoveIssue.jspa");
      selectProject(params);
      setIssueType();
      form.submitForm(true, "move.1-PT");
    } else {
      form.moveToSubtask("/secure/ConvertIssue.jspa", "startConvertToSubtask", false);
      form.selectFormByAction("ConvertIssueSetIssueType.jspa");
      form.setFormValue("parentIssueKey", mpValue);
      setIssueType();
      form.submitForm(true, "convert.1-PT");
      // These keys are marked sent so that newDueDateHandler removes them once the convert pages
      // are confirmed.
      changedKeys.add(IssueField.MOVE_TO_PARENT);
      changedKeys.add(IssueField.PARENT_ID);
      changedKeys.add(IssueField.PARENT);
      moveWorkflowAction = "ConvertIssueSetStatus.jspa";
      moveFormsAction = "ConvertIssueUpdateFields.jspa";
      moveConfirmAction = "ConvertIssueConvert.jspa";
      nextStatusField = "targetStatusId";
    }
    runMoveSteps(moveWorkflowAction, nextStatusField, moveFormsAction, moveConfirmAction);
    newDueDateHandler();
  }

  private void newDueDateHandler() {
    final IssueRequestParams params = context.releaseContext();
    params.removeValues(changedKeys);
    params.removeParams(customFieldIds);
    changedKeys.clear();
    customFieldIds.clear();
  }

  private void runMoveSteps(String moveWorkflowAction, String nextStatusField, String moveFormsAction, String moveConfirmAction) {
    final IssueRequestParams params = context.releaseContext();
    // When the workflow page is missing, the status step was skipped. If the requested status
    // already equals the form's status, STATUS_ID still counts as applied and is removed later.
    if (form.selectForm(moveWorkflowAction)) {
      setFieldValue(params, nextStatusField, IssueField.STATUS_ID);
      form.submitForm(true, "move.2-WS");
    } else {
      // workflow step might be skipped
      Integer pidStatus = (Integer) params.getValue(IssueField.STATUS_ID);
      Integer server = (Integer) form.getFormValue(IssueField.STATUS_ID);
      if (Util.equals(pidStatus, server))
        changedKeys.add(IssueField.STATUS_ID);
    }
    // The field page must be submitted before the confirm page, which is selected only afterwards.
    fetchIssue(moveFormsAction, "move.3-UF");
    form.selectAndSubmit(moveConfirmAction, "move.4-CM");
    newDueDateHandler();
  }

  private boolean checkMovedKey(String newKey, String keyFromForm) {
    // Both keys go through Util.NN before comparing, so true means the requested key matches the
    // parent shown by the server.
    return Util.equals(Util.NN(newKey), Util.NN(keyFromForm));
  }

  /**
   * Compares projects by id when the form has one and by key otherwise, then compares issue types,
   * then parents. Example: params PROJECT_ID 10 and form PROJECT_ID 10 are equal, but params
   * TYPE_ID 3 against form TYPE_ID 4 returns true.
   */
  private boolean isMoveRequired(IssueRequestParams params, String newKey) {
    Integer pp = (Integer) params.getValue(IssueField.PROJECT_ID);
    Integer sp = (Integer) form.getFormValue(IssueField.PROJECT_ID);
    if (sp != null) {
      if (pp != null && !Util.equals(pp, sp))
        // issue moved to a new project
        return true;
    } else if (pp != null) {
      // no pid value in form - compare project keys instead
      String pk = (String) params.getValue(IssueField.PROJECT);
      if (pk != null) {
        String sk = (String) form.getFormValue(IssueField.PROJECT_KEY);
        if (sk != null) {
          // issue moved to a new project if the keys differ
          if (!sk.equals(pk)) return true;
        } else {
          Log.error("Cannot obtain issue project from server ");
          // Returning here also skips the type and parent checks.
          return false;
        }
      } else
        Log.error("Move project requested but missing target key");
    }

    Integer it = (Integer) params.getValue(IssueField.TYPE_ID);
    if (it != null && !Util.equals(it, form.getFormValue(IssueField.TYPE_ID)))
      // issue type changed
      return true;

    if (newKey != null && !Util.equals(newKey, form.getFormValue(IssueField.PARENT)))
      // subtask parent changed
      return true;
    return false;
  }

  private void fetchIssue(String formsAction, String updateFieldFormId) {
    IssueRequestParams params = context.releaseContext();
    form.selectFormByAction(formsAction);
    final Set customIds = Collections15.hashSet();
    // A non-null pair names a mandatory custom field left without a value, and the upload fails
    // before anything is submitted.
    final Pair req =
      fillCreateForm(form.getForm(), params, changedKeys, customIds, context.getSource().getChangeSet());
    if (req != null)
      throw createError(UploadError.MISSING_DATA, "server requires value for mandatory custom field '" + req.getFirst() + "' (" + req.getSecond() + ")");
    form.submitForm(true, updateFieldFormId);
    // Custom ids are recorded only after the submit returns, so a failed submit leaves them in the
    // params.
    customFieldIds.addAll(customIds);
  }

  private void setIssueType() {
    IssueRequestParams params = context.releaseContext();
    setFieldValue(params, "issuetype", IssueField.TYPE_ID);
  }

  /**
   * @return false if operation failed because the issue is not a subtask anymore
   */
  private boolean convertToSubtask() {
    IssueRequestParams params = context.releaseContext();
    form.loadIssue(context.getSource(), "convert");
    if (form.getFormValue(IssueField.PARENT) == null) {
      params.removeValue(IssueField.MOVE_TO_PARENT);
      params.removeValue(IssueField.PARENT_ID);
      params.removeValue(IssueField.PARENT);
      return false;
    }
    form.moveToSubtask("/secure/ConvertSubTask", "convert.1-T", true);
    changedKeys.add(IssueField.MOVE_TO_PARENT);
    changedKeys.add(IssueField.PARENT_ID);
    changedKeys.add(IssueField.PARENT);
    form.selectFormByAction("ConvertSubTaskSetIssueType.jspa");
    setIssueType();
    form.submitForm(true, "convert.1-setType");
    runMoveSteps("ConvertSubTaskSetStatus.jspa", "targetStatusId", "ConvertSubTaskUpdateFields.jspa", "ConvertSubTaskConvert.jspa");
    return true;
  }

  /**
   * @return false if operation failed because the issue is not a subtask anymore
   */
  private boolean changeSubTaskParent(String value) {
    ChangeTracker ct = context.getSource();
    IssueRequestParams params = context.releaseContext();
    form.loadIssue(ct, "changeParent");
    String formParent = (String) form.getFormValue(IssueField.PARENT);
    if (formParent == null)
      return false; // issue is not subtask anymore
    // The server already shows the requested parent, so the request is dropped without submitting.
    if (Util.equals(formParent, value)) {
      params.removeValue(IssueField.MOVE_TO_PARENT);
      params.removeValue(IssueField.PARENT_ID);
      params.removeValue(IssueField.PARENT);
      return false; // parent already changed
    }
    startMoveSubtask();
    form.checkOptionAndSet("operation", "move.subtask.parent.operation.name", "Change Sub-Task Parent");
    form.submitForm(true, "changeParent.1");
    // Matches the form by its action prefix together with this issue's id.
    form.selectFormByFields(new String[] {"MoveSubTaskParent.jspa?", "id=" + form.getIssueId()});
    form.setFormValue("parentIssue", value);
    form.submitMove(false, "changeParent.2");
    params.removeValue(IssueField.MOVE_TO_PARENT);
    params.removeValue(IssueField.PARENT_ID);
    params.removeValue(IssueField.PARENT);
    return true;
  }

  private void startMoveSubtask() {
    form.moveToSubtask("/secure/MoveSubTaskChooseOperation", "startMoveSubtask", true);
    form.selectFormByFields(new String[] {"MoveSubTaskChooseOperation.jspa?", "id=" + form.getIssueId()});
  }

  private void setFieldValue(IssueRequestParams params, String field, IssueField key) {
    Integer value = (Integer) params.getValue(key);
    // Falls back to the raw value when no new value is set; if both are missing,
    // MissingDataException is thrown.
    if (value == null) value = (Integer) params.getRawValue(key);
    if (value == null) throw new MissingDataException(form.getIssueId(), key);
    Element select = form.findFormElement("select", "name", field);
    if (select != null) {
      // The value must be offered as an option by the server's select, or INVALID_DATA is raised.
      // A missing select is only logged, and the key is then not marked sent.
      if (XmlHelper.findElement(select, "option", "value", String.valueOf(value)) == null)
        throw createError(UploadError.INVALID_DATA, "cannot set " + field + " to " + value + ": no such option is offered by server");
      form.setFormValue(field, String.valueOf(value));
      changedKeys.add(key);
    } else
      Log.error(field + " not found on form " + form.describeForm());
  }

  private void selectProject(IssueRequestParams params) {
    Integer npid = (Integer) params.getValue(IssueField.PROJECT_ID);
    // With no new pid, the raw pid is used instead. Example: raw 10 with a form pid of "10"
    // returns without setting anything, while a form pid of "12" sets pid to 10. A form pid that
    // is not a number is rejected.
    if (npid == null) {
      Log.debug("move " + form.getIssueId() + ": no new pid");
      Integer ppid = (Integer) params.getRawValue(IssueField.PROJECT_ID);
      if (ppid == null) throw new MissingDataException(form.getIssueId(), IssueField.PROJECT_ID);
      List values = form.getFormValues("pid");
      if (values == null || values.size() == 0) throw new CompatibilityException("no pid for moved issue");
      String str = (String) values.get(0);
      try {
        int pe = Integer.parseInt(str);
        if (pe == ppid.intValue()) return;
      } catch (NumberFormatException e) {
        throw new CompatibilityException("Server returned wrong project id " + str);
      }
      npid = ppid;
    }
    String value = String.valueOf(npid);
    Element select = form.findFormElement("select", "name", "pid");
    // Without a pid select, the value is set unchecked.
    if (select != null) {
      if (XmlHelper.findElement(select, "option", "value", value) == null)
        throw createError(UploadError.INVALID_DATA, "project id " + value + " is not offered by server");
    }
    form.setFormValue("pid", value);
    changedKeys.add(IssueField.PROJECT_ID);
    changedKeys.add(IssueField.PROJECT);
  }

  private UploadException createError(UploadError error, String msg) {
    // The exception is returned, not thrown; each caller throws it.
    String problem = "cannot move issue " + context.getSource() + ": " + msg;
    return new UploadException(problem, "Cannot Move Issue", "Cannot Move Issue\n\n" + problem, error);
  }
}
