/*
 * Converts FieldValues beans to and from SOAP-encoded XML using key-to-element mappings supplied
 * by BeanMappingBuilder. marshall writes one Parameter element per known key of the bean, applying
 * write converters. unmarshall creates a new bean and fills it from each child element, resolving
 * the key by mapped id and then by alias, and applying read converters. Unknown keys are logged
 * rather than failing the call, and both directions reject any Java type other than the exact bean
 * class.
 */
package app.issue;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.apache.soap.Constants;
import org.apache.soap.encoding.soapenc.SoapEncUtils;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.RPCConstants;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.Bean;
import org.apache.soap.util.StringUtils;
import org.apache.soap.util.xml.DOMUtils;
import org.apache.soap.util.xml.Deserializer;
import org.apache.soap.util.xml.NSStack;
import org.apache.soap.util.xml.QName;
import org.apache.soap.util.xml.Serializer;
import org.apache.soap.util.xml.XMLJavaMappingRegistry;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class BeanSerializer implements Deserializer, Serializer {
  private final Map readConverters;
  private final Map writeConverters;
  private final KeyMapping keyMapping;
  private final Map keysByTag;
  private final Class beanClass;

  public BeanSerializer(Class beanClass, KeyMapping keyMapping, Map keysByTag, Map readConverters, Map writeConverters) {
    this.keysByTag = keysByTag;
    assert keyMapping != null;
    this.readConverters = readConverters;
    this.writeConverters = writeConverters;
    this.keyMapping = keyMapping;
    this.beanClass = beanClass;
  }

  public void marshall(String encodingStyleURI, Class javaType, Object src, Object context, Writer sink, NSStack nsStack, XMLJavaMappingRegistry xjmr, SOAPContext ctx)
    throws IOException
  {
    // The class must match exactly, so a subclass of the bean class is rejected.
    if (beanClass != javaType)
      throw new IllegalArgumentException(javaType.getName());
    // A namespace scope is pushed here and popped after the closing tag, so the two calls must
    // stay paired.
    nsStack.pushScope();
    SoapEncUtils.generateStructureHeader(encodingStyleURI, javaType, context, sink, nsStack, xjmr);
    sink.write(StringUtils.lineSeparator);
    FieldValues bean = (FieldValues) src;
    Collection keys = bean.keys();
    for (Iterator ii = keys.iterator(); ii.hasNext();) {
      TypedKey key = (TypedKey) ii.next();
      Object id = keyMapping.get(key);
      if (id == null) { // don't serialize unknown field
        Log.warn(key + " is not serialized");
        continue;
      }
      Class c = key.getValueClass();
      if (c == null) {
        assert false : key;
        Log.warn(key + " is not serialized (no type)");
        continue;
      }
      Object value = bean.get(key);
      // A failed conversion is logged and the original value is written.
      if (writeConverters != null && value != null) {
        FieldSetSource converter = (FieldSetSource) writeConverters.get(key);
        if (converter != null) {
          try {
            value = converter.convert(value);
          } catch (Exception e) {
            Log.warn(key + ": cannot convert " + value);
          }
        }
      }
      Parameter p = new Parameter((String) id, c, value, null);
      xjmr.marshall(Constants.NS_URI_SOAP_ENC, Parameter.class, p, null, sink, nsStack, ctx);
      sink.write(StringUtils.lineSeparator);
    }
    // Closes the element that the structure header opened, using the context as the tag name.
    sink.write("</" + context + '>');
    nsStack.popScope();
  }

  public Bean unmarshall(String encodingStyleURI, QName typeQName, Node src, XMLJavaMappingRegistry xjmr, SOAPContext ctx) {
    // Reading starts at the first child element, and each pass moves to the next sibling element.
    Element root = DOMUtils.getFirstChildElement((Element) src);
    Class javaType = xjmr.queryJavaType(typeQName, encodingStyleURI);
    if (beanClass != javaType)
      throw new IllegalArgumentException(javaType.getName());
    FieldValues fields;
    try {
      fields = (FieldValues) beanClass.newInstance();
    } catch (Exception e) {
      Log.warn(e);
      throw new IllegalArgumentException("cannot instantiate " + beanClass);
    }
    while (root != null) {
      String id = root.getTagName();
      TypedKey key = (TypedKey) keyMapping.getKey(id);
      if (key == null)
        key = (TypedKey) keysByTag.get(id);
      Object value;
      // An element marked xsi:nil="true" becomes null without being unmarshalled.
      if ("true".equals(root.getAttribute("xsi:nil")))
        value = null;
      else {
        Parameter p = (Parameter) xjmr.unmarshall(encodingStyleURI, RPCConstants.Q_ELEM_PARAMETER, root, ctx).value;
        value = p.getValue();
      }
      if (key == null) {
        Log.warn(id + " is not deserialized");
        // Unknown tags get a stub key typed by the value's class, or by Void for null, so the
        // value is still stored.
        key = TypedKey.create("stub:" + id, value == null ? Void.class : value.getClass());
      }
      // Null is stored for any key without a type check.
      if (value == null)
        fields.put(key, (Object) null);
      else {
        Class c = key.getValueClass();
        // A value of the wrong class is logged and left out of the bean.
        if (c == null) {
          assert false: key;
          Log.warn("key " + key + " has no value class");
        } else if (!c.isInstance(value))
          Log.warn("key " + key + "(" + c + ") value " + value + "(" + value.getClass() + ")");
        else {
          if (readConverters != null) {
            FieldSetSource converter = (FieldSetSource) readConverters.get(key);
            if (converter != null) {
              try {
                Object converted = converter.convert(value);
                // The converted value replaces the original only if it is still an instance of the
                // key's class; otherwise the original is kept.
                if (!c.isInstance(converted))
                  Log.warn("key " + key + "(" + c + ") value " + value + " conv " + converter + " (" + converted + ")");
                else
                  value = converted;
              } catch (Exception e) {
                Log.warn(key + ": cannot convert " + value);
              }
            }
          }
          fields.put(key, value);
        }
      }
      root = DOMUtils.getNextSiblingElement(root);
    }
    return new Bean(beanClass, fields);
  }
}
