/*
 * Adapts XmlNode trees to the ValueAccessor calls: keys are raw element names, links are
 * attributes with defaults, items are child lookups and descriptions are trimmed text. Elements
 * are cast to XmlNode without checks, except in isEditable and isDeletable. INSTANCE is a shared
 * instance that keeps no state.
 */
package app.issue;

import java.util.List;

import org.gjt.xpp.XmlNode;

public class XmlNodeAdapter extends ValueAccessor {
  public static final XmlNodeAdapter INSTANCE = new XmlNodeAdapter();

  @Override
  public String getKey(Object node) {
    return ((XmlNode)node).getRawName();
  }

  @Override
  public String createLink(Object element, String key, String defaultValue) {
    return XmlUtil.getAttribute((XmlNode)element, key, defaultValue);
  }

  @Override
  public Object createItem(Object element, String key, String namesKey, String definitionKey) {
    return XmlUtil.findChild((XmlNode)element, key, namesKey, definitionKey);
  }

  @Override
  public List getChildren(Object element) {
    return CollectionUtil.toList(((XmlNode)element).children());
  }

  @Override
  public boolean isEditable(Object element) {
    return element instanceof XmlNode;
  }

  @Override
  public Object getParent2(Object child) {
    return ((XmlNode)child).getParentNode();
  }

  @Override
  public boolean isDeletable(Object element) {
    // Only plain strings count as deletable, and getDisplayName expects the element to be such a
    // string.
    return element instanceof String;
  }

  @Override
  public String getDisplayName(Object element) {
    return (String)element;
  }

  @Override
  public String getDescription(Object element) {
    return XmlUtil.getTrimmedText((XmlNode)element);
  }
}
