package app.issue;

/**
 * The field holder of one issue, which knows where the issue's data is stored.
 */
public interface IssueFieldHolder extends FieldHolder {
  IssueDataRef getDataRef();
}
