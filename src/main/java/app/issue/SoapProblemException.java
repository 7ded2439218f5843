/*
 * An exception for a SOAP communication problem; every constructor tags it as a generic update
 * error.
 */
package app.issue;

import org.apache.soap.SOAPException;

public class SoapProblemException extends SoapException {
  public SoapProblemException(SOAPException e, String method) {
    super(e.getMessage(), e, "JIRA/SOAP Problem (" + method + ")", buildMessage(e, method),
        UploadError.GENERIC_UPDATE);
  }

  /**
   * Builds the detailed text from the method name, the SOAP message, the fault code and the target
   * exception, with blank lines between them.
   */
  private static String buildMessage(SOAPException e, String method) {
    StringBuilder b = new StringBuilder();
    b.append("There was a problem communicating with JIRA over SOAP interface (method ").append(method).append(
        "):\n\n");
    b.append("Message: ").append(e.getMessage()).append("\n\n");
    b.append("Fault: ").append(e.getFaultCode()).append("\n\n");
    b.append("Target Exception: ").append(e.getTargetException());
    return b.toString();
  }

  /**
   * A problem found before any SOAP call; the message is shown as it is.
   */
  public SoapProblemException(String message) {
    super(message, message, UploadError.GENERIC_UPDATE);
  }

  /**
   * Lets the caller supply its own title and message while the SOAP exception is kept as the
   * cause.
   */
  public SoapProblemException(SOAPException e, String title, String message) {
    super(e.getMessage(), e, title, message, UploadError.GENERIC_UPDATE);
  }
}
