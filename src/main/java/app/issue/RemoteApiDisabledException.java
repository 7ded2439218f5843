/*
 * Wraps a SOAP failure with a fixed title and a message telling the user the server's remote API
 * is turned off.
 */
package app.issue;

import org.apache.soap.SOAPException;

public class RemoteApiDisabledException extends SoapProblemException {
  public RemoteApiDisabledException(SOAPException e) {
    super(e, "JIRA Remote API Is Turned Off",
      "This operation requires JIRA remote API, which is turned off. Please ask your JIRA administrator to turn 'Accept remote API calls' on.");
  }
}
