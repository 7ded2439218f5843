/*
 * A background task of kind SOAP_TEST that carries a soapEnabled flag, which stays false until
 * setSoapEnabled is called.
 */
package app.issue;

public class SoapTestSession extends BackgroundTask2 {
  private boolean soapEnabled;

  public SoapTestSession(ContextProviderSet c, ContentSource contentSource) {
    super(SoapMethod.SOAP_TEST, c, contentSource);
  }

  public boolean getSoapEnabled() {
    return soapEnabled;
  }

  public void setSoapEnabled(boolean soapEnabled) {
    this.soapEnabled = soapEnabled;
  }
}
