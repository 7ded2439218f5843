/*
 * Collects the mapping between TypedKeys and XML element names for one bean class, then registers
 * a BeanSerializer for it in a SOAP mapping registry. Subclasses of DefaultFilterSettings and
 * IconPreferenceKeys get their standard fields added in the constructor. The add methods return
 * the builder for chaining, and register should be called last, since it passes the maps as they
 * stand at that moment.
 */
package app.issue;

import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.apache.soap.Constants;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.util.xml.QName;

class BeanMappingBuilder {
  private final String beanName;
  private final KeyMapping keyMapping = new HashKeyMapping();
  private final Map keysByTag = Collections15.hashMap();
  private final Class beanClass;
  private String namespace;
  private Map conv;

  public BeanMappingBuilder(String name, Class beanClass) {
    beanName = name;
    this.beanClass = beanClass;
    if (DefaultFilterSettings.class.isAssignableFrom(beanClass)) {
      addField(DefaultFilterSettings.secondaryKey, "id");
      addField(DefaultFilterSettings.primaryKey, "name");
    }
    if (IconPreferenceKeys.class.isAssignableFrom(beanClass)) {
      addField(IconPreferenceKeys.ICON_ALIAS, "description");
      addField(IconPreferenceKeys.ICON_URL_KEY, "icon");
    }
  }

  public BeanMappingBuilder(String namespace, String name, Class beanClass) {
    this(name, beanClass);
    this.namespace = namespace;
  }

  /**
   * The id is used for both writing and reading, while aliases go only into keysByTag, which the
   * serializer consults only when reading an element whose tag has no mapped key.
   */
  public BeanMappingBuilder addField(TypedKey key, String id, String... aliases) {
    keyMapping.put(key, id);
    for (int i = 0; i < aliases.length; i++) {
      String alias = aliases[i];
      keysByTag.put(alias, key);
    }
    return this;
  }

  /**
   * The field must already be added. The same map is later passed as both read and write
   * converters, so the truncator applies in both directions.
   */
  public BeanMappingBuilder addConverterKey(TypedKey key) {
    assert keyMapping.get(key) != null : key;
    if (conv == null)
      conv = Collections15.hashMap();
    conv.put(key, MillisTruncator.INSTANCE);
    return this;
  }

  public BeanMappingBuilder addUnusedField(String name) {
    // A new Object-typed key with an "unused:" prefix is created on each call, so the element is
    // recognized when read.
    return addField(TypedKey.create("unused:" + name, Object.class), name);
  }

  public void register(SOAPMappingRegistry registry) {
    BeanSerializer serializer = new BeanSerializer(beanClass, keyMapping, keysByTag, conv, conv);
    // Without an explicit namespace, a fixed default namespace is used for the type's QName.
    String ns = namespace == null ? "http://beans.soap.rpc.jira.atlassian.com" : namespace;
    registry.mapTypes(Constants.NS_URI_SOAP_ENC, new QName(ns, beanName), beanClass, serializer, serializer);
  }
}
