/*
 * SOAP fault exception carrying an upload error kind, built either from a SOAP `Fault` or from a
 * message, cause, fault code and fault string. Both constructors are protected, so it is created
 * only by subclasses and by code in this package.
 */
package app.issue;

import org.apache.soap.Fault;

public class SoapServiceException extends SoapFaultException {
  protected SoapServiceException(Fault _fault, UploadError _errorKind) {
    super(_fault, _errorKind);
  }

  protected SoapServiceException(String _message, Throwable _cause, String _faultCode, String _faultString,
    UploadError errorKind)
  {
    super(_message, _cause, _faultCode, _faultString, errorKind);
  }
}
