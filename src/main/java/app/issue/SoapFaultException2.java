package app.issue;

import org.apache.soap.Fault;

public class SoapFaultException2 extends SoapFaultException {
  public SoapFaultException2(Fault _fault, String _additionalInfo) {
    // Always reports COMPATIBILITY; _additionalInfo is not passed on.
    super(_fault, UploadError.COMPATIBILITY);
  }
}
