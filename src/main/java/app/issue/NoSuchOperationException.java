/*
 * SOAP fault exception whose error kind is always `UploadError.COMPATIBILITY`.
 */
package app.issue;

import org.apache.soap.Fault;

public class NoSuchOperationException extends SoapFaultException {
  public NoSuchOperationException(Fault _fault, String _additionalInfo) {
    super(_fault, UploadError.COMPATIBILITY);
  }
}
