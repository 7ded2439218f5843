/*
 * A client factory whose create builds a new SOAP mapping registry through
 * SoapRequestFactory.buildRegistry on every call.
 */
package app.issue;

import org.apache.soap.encoding.SOAPMappingRegistry;

class SoapRegistryProvider implements ClientFactory {
  final SoapRequestFactory owner;

  SoapRegistryProvider(SoapRequestFactory owner) {
    this.owner = owner;
  }

  /**
   * The registry comes from SoapRequestFactory.buildRegistry, and create delegates here.
   */
  public SOAPMappingRegistry createRegistry() {
    return SoapRequestFactory.buildRegistry();
  }

  @Override
  public Object create() {
    return createRegistry();
  }
}
