/*
 * Builds an upload failure for a denied operation from a detail message, a title with the
 * operation capitalized, a user-facing sentence and the ACCESS_DENIED kind.
 */
package app.issue;

public class AccessDeniedError extends UploadException {
  public AccessDeniedError(String operation, String fault) {
    super(operation + " access denied: " + fault,
      TextUtil.capitalize(operation) + " Access Denied",
      "JIRA denied access to the '" + operation + "' operation.",
      UploadError.ACCESS_DENIED);
  }
}
