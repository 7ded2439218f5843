/*
 * Static helpers over an XmlNode tree: lookup of attributes and child elements by name without
 * regard to case, and flattening of a node's mixed content into text. appendContent walks children
 * in order and normalizes each text run. When a TagHandler is given, it lets the handler emit the
 * text and wrap each child element; getContentText and getTrimmedText call it without a handler.
 */
package app.issue;

import org.gjt.xpp.XmlNode;

class XmlUtil {
  public static String getAttribute(XmlNode node, String attrName, String defaultValue) {
    int count = node.getAttributeCount();
    for (int i = 0; i < count; i++) {
      String rawName = node.getAttributeRawName(i);
      // Case is ignored and the first match wins; attrName "ID" matches an attribute written id.
      if (attrName.equalsIgnoreCase(rawName)) {
        return node.getAttributeValue(i);
      }
    }
    return defaultValue;
  }

  public static XmlNode findChild(XmlNode node, String childName, String attrName, String attrValue) {
    int count = node.getChildrenCount();
    for (int i = 0; i < count; i++) {
      Object object = node.getChildAt(i);
      if (object instanceof XmlNode) {
        XmlNode child = (XmlNode) object;
        String rawName = child.getRawName();
        if (rawName.equalsIgnoreCase(childName)) {
          // With no attrName, the first element whose name matches is returned; otherwise a null
          // attrValue selects the first such element that lacks the attribute.
          if (attrName == null)
            return child;
          String value = getAttribute(child, attrName, null);
          if (value == null) {
            if (attrValue == null)
              return child;
          } else if (value.equalsIgnoreCase(attrValue))
            return child;
        }
      }
    }
    return null;
  }

  public static void appendContent(StringBuffer buffer, XmlNode node, TagHandler contentVisitor, FormatState contentContext) {
    int count = node.getChildrenCount();
    for (int i = 0; i < count; i++) {
      Object content = node.getChildAt(i);
      if (content instanceof String) {
        String str = (String) content;
        String str2 = XmlHelper.normalize(str);
        if (contentVisitor != null)
          contentVisitor.appendText(buffer, content, str2, contentContext);
        else
          buffer.append(str2);
      } else if (content instanceof XmlNode) {
        XmlNode xmlNode = (XmlNode) content;
        if (contentVisitor == null)
          appendContent(buffer, xmlNode, contentVisitor, contentContext);
        else {
          // The handler decides whether to descend, but handleEndTag runs for every element either
          // way.
          boolean descend = contentVisitor.handleStartTag(buffer, xmlNode, contentContext);
          if (descend) {
            appendContent(buffer, xmlNode, contentVisitor, contentContext);
          }
          contentVisitor.handleEndTag(buffer, xmlNode, contentContext);
        }
      }
    }
  }

  public static String getTrimmedText(XmlNode node) {
    return getContentText(node).trim();
  }

  public static String getContentText(XmlNode node) {
    String r = "";
    // A null node yields an empty string.
    if (node != null) {
      StringBuffer buf = new StringBuffer();
      appendContent(buf, node, null, null);
      r = buf.toString();
    }
    return r;
  }
}
