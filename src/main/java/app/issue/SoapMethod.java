/*
 * Names the SOAP operations that can be performed.
 */
package app.issue;

public enum SoapMethod {
  FIND_ISSUES,
  COUNT_ISSUES,
  LOAD_METADATA,
  CREATE_ISSUE,
  UPDATE_ISSUE,
  MOVE_ISSUE,
  ASSIGN_ISSUE,
  GET_ISSUES,
  GET_QUERY_URL,
  GET_ATTACHMENTS,
  GET_ATTACHMENT_HTTP_LOADER,
  LOAD_ISSUE_WORKFLOW,
  LOAD_ISSUE_FIELDS_FOR_EDIT,
  WORKFLOW_ACTION,
  GET_ISSUES_SOAP,
  GET_DATE_FORMATS,
  UPLOAD_ATTACHMENTS,
  SOAP_TEST,
  REMOVE_LINK,
  ADD_LINK,
  CHANGE_WATCH_VOTE,
  CREATE_SUBTASK,
  LOAD_WORKLOGS,
  LOAD_WORKLOGS_WITH_PERMISSIONS,
  UPLOAD_WORKLOG_CHANGE,
  PEEK_AT_ISSUE_PAGES;

  public static SoapMethod[] getAll() {
    // Returns a copy of the values array, so callers may change it freely.
    return (SoapMethod[]) values().clone();
  }

  public static SoapMethod forName(String x) {
    // An unknown name throws IllegalArgumentException, and a null name throws
    // NullPointerException.
    return Enum.valueOf(SoapMethod.class, x);
  }

}
