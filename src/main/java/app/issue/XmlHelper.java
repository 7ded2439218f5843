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
}
