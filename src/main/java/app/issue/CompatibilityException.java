/*
 * Builds a compatibility error for a server. It passes the server's display name, a short text and
 * a longer text asking the user to contact support to the parent, tagged
 * UploadError.COMPATIBILITY.
 */
package app.issue;

public class CompatibilityException extends TypedServiceException {
  public CompatibilityException(String complaint, String serverDisplayName) {
    super(
      serverDisplayName,
      "Compatibility Error: " + complaint,
      "There was a compatibility error when talking to JIRA: " + serverDisplayName + "." +
        "Please contact support.", UploadError.COMPATIBILITY);
  }

  /**
   * Without a complaint, the display name itself fills the short text.
   */
  public CompatibilityException(String serverDisplayName) {
    super(
      serverDisplayName,
      "Compatibility Error: " + serverDisplayName,
      "There was a compatibility error when talking to JIRA (" + serverDisplayName + "). Please contact support.", UploadError.COMPATIBILITY);
  }
}
