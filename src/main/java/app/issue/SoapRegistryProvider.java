package app.issue;

import org.apache.soap.encoding.SOAPMappingRegistry;

class SoapRegistryProvider implements ClientFactory {
  final SoapRequestFactory owner;

  SoapRegistryProvider(SoapRequestFactory owner) {
    this.owner = owner;
  }

  /**
   * The registry comes from SoapRequestFactory.logAuthUser, and create delegates here.
   */
  public SOAPMappingRegistry createRegistry() {
    return SoapRequestFactory.logAuthUser();
  }

  @Override
  public Object create() {
    return createRegistry();
  }
}
