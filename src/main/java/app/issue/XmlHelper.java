package app.issue;

import java.util.Iterator;

import org.jdom.Element;

/**
 * Reading helpers for JDOM elements.
 */
public class XmlHelper {
  /**
   * The attribute's value, trimmed if asked, or the default when it is absent (or blank after
   * trimming).
   */
  public static String getAttribute(Element element, String name, String defaultValue, boolean trim) {
    String value = element.getAttributeValue(name);
    if (value == null)
      return defaultValue;
    if (trim) {
      value = value.trim();
      if (value.length() == 0)
        return defaultValue;
    }
    return value;
  }

  /**
   * The element's text, trimmed; empty for an element without text.
   */
  public static String getText(Element element) {
    return element.getTextTrim();
  }

  /**
   * Like getText, but null for a missing element or an empty text.
   */
  public static String getTextOrNull(Element element) {
    if (element == null)
      return null;
    String text = getText(element);
    return text.length() == 0 ? null : text;
  }

  public static Iterator iterateChildren(Element element, String name) {
    return element.getChildren(name).iterator();
  }

  /**
   * The element's name with its attributes, for log messages.
   */
  public static String describe(Element element) {
    StringBuilder b = new StringBuilder(element.getName());
    for (Iterator i = element.getAttributes().iterator(); i.hasNext();) {
      org.jdom.Attribute a = (org.jdom.Attribute) i.next();
      b.append(' ').append(a.getName()).append("=\"").append(a.getValue()).append('"');
    }
    return b.toString();
  }

  /**
   * The descendants of the element with the given name, in document order.
   */
  public static Iterator descendants(Element element, String name) {
    return element.getDescendants(new org.jdom.filter.ElementFilter(name));
  }

  /**
   * The first descendant with the given name whose attribute has the given value, or null.
   */
  public static Element findElement(Element root, String name, String attribute, String value) {
    for (Iterator i = descendants(root, name); i.hasNext();) {
      Element element = (Element) i.next();
      if (value.equals(element.getAttributeValue(attribute)))
        return element;
    }
    return null;
  }

  /**
   * All text within the element, its children's included, with whitespace runs made single spaces.
   */
  public static String getElementText(Element element) {
    return element.getValue().replaceAll("\\s+", " ").trim();
  }
}
