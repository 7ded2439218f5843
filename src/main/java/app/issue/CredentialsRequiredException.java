/*
 * Access-denied service error whose texts depend on the server reason. With no reason, it asks for
 * a valid username and password; otherwise it quotes the reason and suggests logging in again.
 */
package app.issue;

public class CredentialsRequiredException extends TypedServiceException {

  public CredentialsRequiredException(Throwable e, String jiraReason) {
    super("jira credentials required" + (jiraReason == null ? "" : (" (" + jiraReason + ")")), e,
      jiraReason == null ? "JIRA Login Required" : "JIRA Error or Login Required",
      jiraReason == null ? "Valid JIRA username and password are required." :
        ("JIRA reported the following error: \n" + jiraReason + " \n" + "Probably, login or relogin is required."),
      UploadError.ACCESS_DENIED);
  }

  public CredentialsRequiredException() {
    this(null, null);
  }
}
