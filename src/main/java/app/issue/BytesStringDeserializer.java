/*
 * Turns a SOAP element into a String bean. An element marked xsi:nil gives a null string, and one
 * with no nested bytes element falls back to the plain string deserializer. When a bytes child
 * exists, its text is returned as is if its xsi:type is anything other than xsd:base64Binary;
 * otherwise the text is Base64-decoded and read as UTF-8.
 */
package app.issue;

import org.almworks.util.Log;
import org.apache.soap.encoding.soapenc.Base64;
import org.apache.soap.encoding.soapenc.StringDeserializer;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.Bean;
import org.apache.soap.util.xml.DOMUtils;
import org.apache.soap.util.xml.QName;
import org.apache.soap.util.xml.XMLJavaMappingRegistry;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BytesStringDeserializer extends StringDeserializer {

  @Override
  public Bean unmarshall(String encodingStyleURI, QName typeName, Node src, XMLJavaMappingRegistry xjmr, SOAPContext context) {
    Element elem = (Element) src;
    String val = elem.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil");
    if ("true".equalsIgnoreCase(val))
      return new Bean(String.class, null);

    // getElementsByTagName searches all descendants, and only the first bytes element in document
    // order is used.
    NodeList nl = elem.getElementsByTagName("bytes");
    if (nl.getLength() == 0)
      return super.unmarshall(encodingStyleURI, typeName, src, xjmr, context);

    elem = (Element) nl.item(0);
    String string = DOMUtils.getChildCharacterData(elem);
    String type = elem.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type");
    if (type != null && type.length() > 0 && !type.equals("xsd:base64Binary"))
      return new Bean(String.class, string);

    try {
      byte[] bytes = Base64.decode(string);
      string = new String(bytes, "UTF-8");
    } catch (Exception e) {
      Log.warn("cannot decode '" + string + '\'', e);
    }

    return new Bean(String.class, string);
  }
}
