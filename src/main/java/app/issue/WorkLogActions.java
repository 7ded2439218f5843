package app.issue;

/**
 * The actions on the work log records of the selected issue: edit one and delete one; the same
 * instances as the program registers.
 */
class WorkLogActions {
  public static final IssueAction EDIT_WORK = FieldRegistry.uploadAction;
  public static final IssueAction DELETE_WORK = FieldRegistry.watchAction;
}
