/*
 * Service error for a refused action, always of the ACCESS_DENIED kind and with null as its second
 * argument. The one-argument form builds a standard title and message from the operation name, and
 * the three-argument form takes them from the caller.
 */
package app.issue;

public class PermissionDeniedException extends SoapServiceException {
  public PermissionDeniedException(String operation) {
    super(operation, null, "Permission Problem", "JIRA server reported that you have no permission to perform the action (" + operation + ")", UploadError.ACCESS_DENIED);
  }

  public PermissionDeniedException(String errorCode, String shortReason, String findings) {
    super(errorCode, null, shortReason, findings, UploadError.ACCESS_DENIED);
  }
}
