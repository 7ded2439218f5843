/*
 * SOAP mapping registry built for the XML Schema namespace that adjusts each type mapping passed
 * to mapTypes. Besides the alias and String mapping described below, it swaps any LongDeserializer
 * for LongDeserializer2 before registering.
 */
package app.issue;

import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.LongDeserializer;
import org.apache.soap.util.xml.Deserializer;
import org.apache.soap.util.xml.QName;
import org.apache.soap.util.xml.Serializer;

// Registers xsd types also under the SOAP encoding namespace and,
// unless disabled, adds a java.lang.String mapping for xsd:string.
class QNameMappingRegistry extends SOAPMappingRegistry {
  /**
   * Read once at class load; it switches off only the extra String mapping, not the deserializer
   * swap or the alias.
   */
  public static final boolean disablePatch = SystemSettings.isEnabled("disable.qname.patch1");

  public QNameMappingRegistry() {
    super(null, "http://www.w3.org/2001/XMLSchema");
  }

  @Override
  public void mapTypes(String encodingStyle, QName xmlType, Class javaType, Serializer s, Deserializer d) {
    // Swapped before any registration, so both the plain and the aliased mapping get the
    // replacement.
    if (d instanceof LongDeserializer)
      d = new LongDeserializer2();
    boolean xsdType = xmlType != null && "http://www.w3.org/2001/XMLSchema".equals(xmlType.getNamespaceURI());
    // The extra String mapping passes through this override again, but its QName is outside the
    // XML Schema namespace, so xsdType is false there and the call does not recurse further.
    if (xsdType && javaType.equals(String.class) && !disablePatch)
      mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC,
          new QName("http://lang.java", "String"), String.class, null, new BytesStringDeserializer());
    super.mapTypes(encodingStyle, xmlType, javaType, s, d);
    // The alias reuses the same serializer and the possibly swapped deserializer under the same
    // local name.
    if (xsdType)
      super.mapTypes(encodingStyle, new QName(org.apache.soap.Constants.NS_URI_SOAP_ENC, xmlType.getLocalPart()), javaType, s, d);
  }
}
