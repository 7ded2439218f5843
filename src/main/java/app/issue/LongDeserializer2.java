package app.issue;

import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.Bean;
import org.apache.soap.util.xml.DOMUtils;
import org.apache.soap.util.xml.Deserializer;
import org.apache.soap.util.xml.QName;
import org.apache.soap.util.xml.XMLJavaMappingRegistry;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the element text as a long number and returns it as a Long value
 * declared with the primitive long type.
 */
public class LongDeserializer2 implements Deserializer {
  public Bean unmarshall(String inScopeEncodingStyle, QName elementQName, Node node, XMLJavaMappingRegistry xjmr,
    SOAPContext ctx)
  {
    // Surrounding whitespace is trimmed; empty or non-numeric text throws NumberFormatException.
    String data = DOMUtils.getChildCharacterData((Element) node).trim();
    Long value = new Long(data);
    return new Bean(long.class, value);
  }
}
