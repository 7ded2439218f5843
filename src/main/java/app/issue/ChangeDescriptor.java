package app.issue;

/**
 * The change of one issue that a form saves: the issue, its connection, the session that writes
 * it, the new values of the form's fields, and the services of the connection.
 */
public interface ChangeDescriptor extends FieldSet {
  /**
   * The new value of a field (FilterOperator), or the service registered under a role.
   */
  Object get(Object key);

  Artifact getIssue();

  Connection getConnection();

  IssueSession getWriter();
}
